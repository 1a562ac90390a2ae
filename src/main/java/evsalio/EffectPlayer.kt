package evsalio

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.calendar.TagLogger
import app.calendar.TimeFormatter
import app.extensions.blendColours
import app.extensions.clearChannels
import app.extensions.copyColours
import app.extensions.maxDuration
import app.project.Fixture
import app.support.RateCounter
import colour.Color2
import colour.ColourValue
import effect.BaseEffect
import effect.ColourEffect
import effect.ColourReceiver
import effect.FixtureColourSet
import effects.MatrixEffect

/**
 * Coordinates playback of one or more [BaseEffect] timelines.
 *
 * Manages groups of effects, drives time progression via [android.os.Handler], blends per-fixture
 * colours through [ColourReceiver] callbacks, and reports playback state/time to listeners. An
 * optional [CameraModel] host is handed to matrix effects.
 */
class EffectPlayer(private val host: CameraModel? = null) {
    /** Playback state of the player. */
    enum class PlayerState {
        IDLE,
        PLAYING
    }

    /** Listener invoked when the playback state changes. */
    private var stateListener: ((PlayerState) -> Unit)? = null

    /** Listener invoked as time advances. */
    private var timeListener: ((Long, String, String, Boolean, Long) -> Unit)? = null


    /** Listener invoked when the timeline length of the active group is recomputed. */
    private var outputListener: ((Long, String, String) -> Unit)? = null

    /** Listener invoked after the output colours have been pushed to the receivers. */
    private var finishedListener: (() -> Unit)? = null

    /** The group stored under [activeKey]. */
    private var activeGroup: EffectGroup? = null

    /** Current playback state. */
    private var state = PlayerState.IDLE

    /** Master output level added to each effect's fade. */
    private var masterLevel: Float = 0f

    /** Map of active effect groups, keyed by group key. */
    private val groups = LinkedHashMap<Any, EffectGroup>()

    /** Default group key; its group drives the time listeners. */
    private val activeKey: Any = Any()

    /** Colour receivers keyed by fixture. */
    private var fixtureReceivers: Map<Fixture, ColourReceiver> = HashMap(0)

    /** All output colours of the registered fixtures. */
    private var outputColours: Array<ColourValue> = emptyArray()

    /** Output colours per fixture. */
    private var fixtureOutputs = HashMap<Fixture, Array<ColourValue>>(0)

    /** Fixture colour sets pushed to their receivers on every apply. */
    private var fixtureRecords: Array<FixtureColourSet> = emptyArray()

    /**
     * A group of effects that share a single playback timeline.
     *
     * @param key Unique key for this group.
     * @param effects The effects in the group.
     * @param fixtures Fixtures whose output colours are cleared before the effects are applied.
     * @param repeats Number of times to play the group (0 = infinite).
     * @param listener Callback invoked when the group finishes.
     * @param offset Offset position in milliseconds.
     */
    inner class EffectGroup(
        private val key: Any,
        val effects: Collection<BaseEffect>,
        val fixtures: Collection<Fixture>?,
        repeats: Int,
        private val listener: ((Any) -> Unit)?,
        private val offset: Long,
    ) {
        /** Colour data received by each effect. */
        private var colourArrays = emptyArray<Array<Color2>?>()

        /** Output colours of each effect. */
        private var outputs = emptyArray<Array<ColourValue>?>()
        private var colourBuffers: Array<ColourValue>? = null

        // Longest duration among the group's effects, set by updateDuration.
        var duration = 0L
            private set

        // Length of one loop after the offset, e.g. duration 10000 and offset 2000 give 8000.
        var remaining = 0L
            private set

        // Clock time at which position would be zero, so position = now - lastTick.
        private var lastTick = SystemClock.elapsedRealtime()

        /** Current playback position in milliseconds. */
        var position: Long = 0L
            private set

        /** Number of plays left. */
        private var repeatsLeft: Int = if (repeats < 1) -1 else repeats // -1 = forever

        fun updateDuration() {
            duration = this.effects.maxDuration()
            remaining = duration - offset
            // The position is never left before the offset once durations are known.
            if (position < offset) {
                position = offset
            }
        }

        /** Apply current effect states to the group's colour output array. */
        fun applyEffects() {
            // Clears this group's fixture buffers so effects write onto clear colours. When
            // fixtures is null, nothing is cleared.
            colourBuffers?.let {
                for (colourValue in it) {
                    colourValue.clearChannels()
                }
            }
            // Effects run in reverse order, so the first effect in the collection is applied last.
            // The index must match colourArrays and outputs, which rebuildOutputs fills in
            // iteration order.
            for (i in effects.size - 1 downTo 0) {
                val effect = effects.elementAt(i)
                // The master level is added to the effect's fade. With setEffect's level of 1, any
                // effect fade of 0 or more gives a full copy. With level 0, an effect fade of 0.4
                // blends at 0.4.
                val fade = masterLevel + effect.fadeLevelAt(position)
                val colours = colourArrays[i]
                val output = outputs[i]
                // Non-colour effects have null arrays, so they are skipped.
                if (effect is ColourEffect && colours != null && output != null) {
                    when {
                        // A fade of zero or below leaves the output untouched.
                        fade <= 0f -> { }
                        fade >= 1f -> output.copyColours(colours)
                        else -> output.blendColours(colours, fade)
                    }
                }
            }
        }

        /** Rebase the tick so playback continues from the current [position] at the clock time [lastTick]. */
        fun setLastTick(lastTick: Long) {
            // Keeps the current position. With position 3000 and a clock of 50000, lastTick
            // becomes 47000, so time spent idle is not counted.
            this.lastTick = lastTick - position
        }

        /** Rewind playback to [offset] as of the clock time [position]. */
        fun seekTo(position: Long) = setPosition(offset, position)

        fun setPosition(position: Long, lastTick: Long) {
            this.position = position
            this.lastTick = lastTick - position
        }

        fun setColours(colourArrays: Array<Array<Color2>?>) {
            this.colourArrays = colourArrays
        }

        fun setBuffers(buffers: Array<ColourValue>?) {
            colourBuffers = buffers
        }

        fun setOutputs(outputs: Array<Array<ColourValue>?>) {
            this.outputs = outputs
        }

        /**
         * Move this group to the clock time [elapsedNow].
         *
         * Computes the position and, at the end of the timeline, either removes
         * the group after its last play or loops it back to [offset].
         */
        fun advance(elapsedNow: Long) {
            // Elapsed time since lastTick becomes the new position.
            val effectPosition = elapsedNow - lastTick
            position = effectPosition

            if (effectPosition >= duration) {
                when {
                    // On the last play the group removes itself, which triggers refresh. The
                    // return skips the loop step.
                    repeatsLeft == 1 -> {
                        // Final repeat -> complete
                        removeGroup(key)
                        listener?.invoke(key)
                        return
                    }

                    // repeatsLeft of -1 matches neither branch, so such a group loops forever.
                    repeatsLeft > 1 -> repeatsLeft--
                }

                // Loop: wrap position back to offset
                val loopPos = if (remaining != 0L) (effectPosition - offset) % remaining else 0L
                setPosition(offset + loopPos, elapsedNow)
            }
        }
    }

    /** Main-thread handler for posting ticks. */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Attach a listener for time advancement updates.
     *
     * @param listener Function receiving (elapsedMs, hms, hmsCs, playing, durationMs), or `null` to clear.
     */
    fun setTimeListener(listener: ((Long, String, String, Boolean, Long) -> Unit)?) {
        timeListener = listener
    }

    /**
     * Attach a listener for timeline length updates of the active group.
     *
     * @param listener Function receiving (lengthMs, hms, hmsCs), or `null` to clear.
     */
    fun setOutputListener(listener: ((Long, String, String) -> Unit)?) {
        outputListener = listener
    }

    /**
     * Attach a listener invoked after the output colours have been pushed to the receivers.
     *
     * @param listener The callback, or `null` to clear.
     */
    fun setFinishedListener(listener: (() -> Unit)?) {
        finishedListener = listener
    }

    /**
     * Attach a listener for playback state changes.
     *
     * @param listener Function receiving the new [PlayerState], or `null` to clear.
     */
    fun setStateListener(listener: ((PlayerState) -> Unit)?) {
        stateListener = listener
    }

    /**
     * Set a single timeline as the active foreground effect.
     *
     * Replaces all existing groups. Pass `null` to clear playback.
     *
     * @param effect The single effect to play, or `null` to clear.
     */
    fun setEffect(effect: BaseEffect?) {
        // All existing groups are dropped before the new one is added.
        groups.clear()
        if (effect != null) {
            // A master level of 1 plays the effect at full output. The offset makes playback begin
            // at the effect's start time.
            addGroup(effects = listOf(effect), masterLevel = 1f,  offset = effect.startTime)
        }
        refresh()
    }

    /**
     * Replace all groups with one group of [effects].
     *
     * @param effects The effects to play.
     */
    fun setEffects(effects: Collection<BaseEffect>) {
        groups.clear()
        addGroup(effects = effects)
        refresh()
    }

    /**
     * Add a keyed group of effects that share a timeline.
     */
    fun addGroup(
        key: Any = activeKey,
        effects: Collection<BaseEffect>,
        fixtures: Collection<Fixture>? = null,
        repeats: Int = 0,
        listener: ((Any) -> Unit)? = null,
        masterLevel: Float = 0f,
        offset: Long = 0L
    ) {
        val group = EffectGroup(key, effects, fixtures, repeats, listener, offset)
        groups[key] = group
        // The master level is player-wide, so each addGroup call overwrites it for every group.
        // The default resets it to 0.
        this.masterLevel = masterLevel
        refresh()
        rebuildOutputs()
        applyIfIdle()
    }

    /**
     * Remove a group by key.
     */
    fun removeGroup(key: Any) {
        // Refreshes only when a group was actually removed.
        if (groups.remove(key) != null) refresh()
    }

    /**
     * Remove all groups.
     */
    fun clearGroups() {
        groups.clear()
        refresh()
    }

    // ---------- Start / Stop ----------
    /**
     * Stop all effect processing and reset to idle state.
     */
    fun stop() = setState(PlayerState.IDLE)

    /** Stop playback and rewind every group to its offset. */
    fun reset() {
        stop()
        setTime()
    }

    /**
     * Resume playback from the current positions.
     */
    fun play() = setState(PlayerState.PLAYING)

    /**
     * Rewind every group to its offset and start playback.
     */
    fun start() {
        setTime()
        setState(PlayerState.PLAYING)
    }

    /**
     * Toggle playback between playing and idle states.
     */
    fun toggle() { if (state == PlayerState.IDLE) play() else stop() }

    /**
     * Returns `true` while the player is playing.
     */
    fun isPlaying(): Boolean = state == PlayerState.PLAYING


    // ---------- Tick ----------

    /**
     * Advance all groups to the clock time [elapsedNow] and apply the outputs.
     */
    fun advance(elapsedNow: Long) {
        rateCounter.tick()
        // Iterates over a copy because group.advance can remove its own group from the map.
        for (group in ArrayList(groups.values)) {
            group.advance(elapsedNow)
        }
        notifyTimeListener()
        // Pushes colours to the receivers on every tick.
        releaseResources()
    }

    /**
     * Store fixture-centric colour receivers to drive generated outputs.
     *
     * @param fixtureReceiverMap Fixture references and callbacks keyed by fixture.
     */
    fun setFixtureReceivers(fixtureReceiverMap: Map<Fixture, ColourReceiver>) {
        // Groups built earlier keep their old buffer arrays until rebuildOutputs runs again, for
        // example through addGroup or refreshOutputs.
        this.fixtureReceivers = fixtureReceiverMap
        val colours = ArrayList<ColourValue>()
        val records = ArrayList<FixtureColourSet>(fixtureReceivers.size)
        // Fixtures missing from the new map lose their output arrays.
        fixtureOutputs.clear()
        for ((fixtureRef, callback) in fixtureReceivers) {
            val record = FixtureColourSet(fixtureRef, callback, fixtureRef.getColourCount())
            colours += record.colours
            records += record
            fixtureOutputs[fixtureRef] = record.colours
        }
        this.outputColours = colours.toTypedArray()
        fixtureRecords = records.toTypedArray()
    }

    /**
     * Seek all groups to [position] milliseconds.
     */
    fun seek(position: Long) {
        val now = SystemClock.elapsedRealtime()
        // Every group gets the same absolute position, regardless of its offset.
        for (group in groups.values) group.setPosition(position, now)
        onGroupsChanged()
    }

    /**
     * Update the effect duration for all groups.
     */
    private fun updateGroups() {
        for (key in groups.keys) {
            // The key comes from the map itself, so the lookup is non-null.
            groups[key]!!.updateDuration()
        }
        outputListener?.let {
            activeGroup?.let {
                // Reports the length after the offset, not the full duration.
                val position = it.remaining
                it.let { outputListener?.invoke(position,
                    TimeFormatter.formatHmsMaybeRounded(position, true),
                    TimeFormatter.formatHmsCs(position)) }
            }
        }
        notifyTimeListener()
    }

    /**
     * Rewind all groups to their offsets as of the clock time [time].
     *
     * @param time Clock time in milliseconds (defaults to current elapsed time).
     */
    fun setTime(time: Long = SystemClock.elapsedRealtime()) {
        // Each group rewinds to its own offset, with lastTick rebased to the given time.
        for (group in groups.values) group.seekTo(time)
        onGroupsChanged()
    }

    /**
     * Apply the current group states to the output colour arrays if currently idle.
     */
    fun applyIfIdle() {
        if (state == PlayerState.IDLE) {
            releaseResources()
        }
    }

    /**
     * Recompute duration and colour outputs for all groups.
     *
     * Re-links the key group, recalculates effect durations, notifies time listener,
     * and applies effects if playback is idle.
     */
    private fun refresh() {
        // This is null when no group is stored under activeKey. The listeners then report 0.
        activeGroup = groups[activeKey]
        updateGroups()
        rebuildOutputs()
        applyIfIdle()
    }

    fun refreshOutputs() {
        clearEffects()
        rebuildOutputs()
    }

    fun clearEffects() {
        // Resets the effects and recomputes durations but does not rebuild the colour arrays.
        groups.values.forEach { group -> group.effects.forEach {
            it.updateTimes()
        }}
        updateGroups()
    }

    /**
     * Rebuild each group's colour arrays and auto-generated output arrays.
     *
     * For each [ColourEffect] in a group, collects fixture mappings from registered [fixtureReceivers].
     * Also collects each group's fixture output buffers.
     */
    private fun rebuildOutputs() {
        val fixtureKeys = ArrayList<Fixture>()
        val fixtureSnapshots = ArrayList<FixtureColourSet>()
        val groupColours = ArrayList<Array<Color2>?>()
        val groupBuffers = ArrayList<Array<ColourValue>?>()
        val combinedColours = ArrayList<Color2>()
        val combinedOutputs = ArrayList<ColourValue>()
        for (group in groups.values) {

            // These lists are reused between groups. This works because toTypedArray copies them
            // into new arrays.
            groupColours.clear()
            groupBuffers.clear()

            // A null fixtures list gives null buffers. An unknown fixture is logged and
            // contributes nothing.
            val groupOutputs = group.fixtures?.flatMap { fixture ->
                val output = fixtureOutputs[fixture]
                if (output != null) output.asIterable()
                else {
                    TagLogger.error("EffectPlayer", "No output fixture colours found for fixture $fixture")
                    emptyList()
                } }?.toTypedArray()
            group.setBuffers(groupOutputs)

            // Rebuild colour and output arrays for each effect in this group
            for (effect in group.effects) {
                combinedColours.clear()
                combinedOutputs.clear()
                if (effect is ColourEffect) {
                    fixtureSnapshots.clear()
                    fixtureKeys.clear()
                    for (fixture in effect.fixtures) {
                        // Fresh colour values are created on every rebuild for each fixture of the
                        // effect.
                        val colours = Array(fixture.getColourCount()) { ColourValue() }
                        // Colours and outputs are added together so both arrays stay index-aligned
                        // for blending. A fixture without outputs still gets a receiver snapshot.
                        fixtureOutputs[fixture]?.let {
                            combinedColours += colours
                            combinedOutputs += it
                        }
                        fixtureReceivers[fixture]?.let {
                            fixtureSnapshots.add(FixtureColourSet(fixture, it, colours = colours))
                        } ?: run {
                            TagLogger.error("EffectPlayer", "No colour receiver found for fixture $fixture")
                        }
                    }
                    // Exactly one entry is added per effect (null for non-colour effects), keeping
                    // indices aligned with group.effects.
                    groupColours.add(combinedColours.toTypedArray())
                    groupBuffers.add(combinedOutputs.toTypedArray())
                    effect.setReceiverColours(fixtureSnapshots)
                } else {
                    groupColours.add(null)
                    groupBuffers.add(null)
                }
                // The camera model is only set when a host was given.
                if (effect is MatrixEffect) {
                    host?.let {
                        effect.cameraModel = it
                    }
                }
            }
            group.setColours(groupColours.toTypedArray())
            group.setOutputs(groupBuffers.toTypedArray())
        }
    }

    /**
     * Emit a time listener update reflecting current playback state.
     */
    private fun notifyTimeListener() {
        var position = 0L
        var duration = 0L
        activeGroup?.let {
            position =  it.position
            duration = it.duration
        }
        timeListener?.invoke(
            position,
            TimeFormatter.formatHmsMaybeRounded(position, false),
            TimeFormatter.formatHmsCs(position),
            isPlaying(),
            duration
        )
    }

    /**
     * Clear the outputs, apply every group's effects, push the colours to the receivers
     * and notify the finished listener.
     */
    private fun releaseResources() {
        // All outputs are cleared before any group applies its effects.
        for (colour in outputColours) {
            colour.clearChannels()
        }
        for (group in groups.values) {
            group.applyEffects()
        }
        // Receivers are fed only after every group has written its output.
        for (set in fixtureRecords) {
            @Suppress("UNCHECKED_CAST")
            set.colourReceiver.setColorsAt(set.colours as Array<Color2>, 0)
        }
        finishedListener?.invoke()
    }

    private fun scheduleTick() {
        if (state != PlayerState.PLAYING) return
        // With no groups left, reset stops playback and rewinds.
        if (groups.isEmpty()) {
            reset()
            return
        }
        val now = SystemClock.elapsedRealtime()
        advance(now)
        // Reposts with no delay, so ticks run back to back on the main looper until IDLE removes
        // pending callbacks.
        handler.post {
            scheduleTick()
        }
    }

    private fun onGroupsChanged() {
        applyIfIdle()
        notifyTimeListener()
    }

    /**
     * Set the internal playback state.
     *
     * Transitions between [PlayerState.IDLE] and [PlayerState.PLAYING],
     * starts/stops the handler loop accordingly, and notifies listeners.
     */
    private fun setState(newState: PlayerState) {
        // Repeated play() calls do not rebase ticks or start a second loop.
        if (newState == state) return
        state = newState
        when (newState) {
            PlayerState.IDLE -> {
                handler.removeCallbacksAndMessages(null)
            }

            PlayerState.PLAYING -> {
                rateCounter.reset()
                val now = SystemClock.elapsedRealtime()
                for (group in groups.values) {
                    // Rebases each group so playback resumes from its current position.
                    group.setLastTick(now)
                }
                scheduleTick()
            }
        }
        notifyStateListener()
    }

    private fun notifyStateListener() {
        stateListener?.invoke(state)
    }

    /** Rate counter that tracks frames per second. */
    private val rateCounter = RateCounter("Frame", "frame(s)")

    companion object

}

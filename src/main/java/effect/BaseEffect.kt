package effect

import app.extensions.setOrAdd
import app.project.Fixture
import app.calendar.MathUtils
import app.calendar.TagLogger

/**
 * Common superclass for all effects.
 */
abstract class BaseEffect protected constructor(
        /** Unique identifier for this effect. */
        val id: Long,
        /** The type of this effect. */
        val type: EffectType,
        /** A name given to this effect. */
        var name: String,
        /** The level of this effect. */
        var level: Float,
        parameters: List<Parameter>?
) {
    /**
     * The parameters of this effect, a list of its own. May be null.
     * [getBooleanParameter], [getListParameter], [getPercentParameter], and
     * [getTwoStateParameter] can be used for easy retrieval from [parameters].
     */
    val parameters: MutableList<Parameter>? = parameters?.toMutableList()

    /**
     * The start time of this effect.
     * Setter is [setTimes].
     */
    var startTime: Long = 0L
        /**
         * Only setTimes writes this; fadeInEnd and fadeOutStart are derived from it, so any other
         * writer would have to call updateTimes too.
         */
        private set
    /**
     * The end time of this effect.
     * Setters are [setTimes], [setDuration] and [setEndTime].
     */
    var endTime: Long = 5 * 1000L
        /**
         * The 5000 default matches fadeOutStart's default, so fadeOutStart equals endTime minus a
         * zero fade-out before updateTimes is first called.
         */
        private set
    /**
     * Fade in duration.
     * Setter is [setTimes].
     */
    var fadeInDuration: Long = 0L
        private set
    /**
     * Fade out duration.
     * Setter is [setTimes].
     */
    var fadeOutDuration: Long = 0L
        private set
    /**
     * The end time of the fade-in. This value is updated whenever the start time, end time,
     * or fade-in duration change, and is used for optimised calculations during time updates.
     */
    private var fadeInEnd: Long = 0L
    /**
     * The start time of the fade-out. This value is updated whenever the start time, end time,
     * or fade-out duration change, and is used for optimised calculations during time updates.
     */
    private var fadeOutStart: Long = 5 * 1000L
    /** The sum of the lengths of [fixtures]. */
    var totalLength = 0
        private set
    /** The Fixtures targeted by this Effect. May be set to empty, but will not be null. */
    val fixtures = ArrayList<Fixture>()

    /** The duration of this effect. */
    fun getDuration(): Long {
        // Nothing here orders startTime before endTime, so this can be negative.
        return endTime - startTime
    }

    val typeLowerBound: Int
        get() = type.tailLength

    val typeUpperBound: Int
        get() = type.headCount

    /**
     * @return true if this effect is active at the given time, or false otherwise.
     */
    private fun isActiveAt(quadrantTime: Long): Boolean {
        // Both bounds are inclusive, so the effect is active at exactly its start and end times.
        return startTime <= quadrantTime && quadrantTime <= endTime
    }

    /**
     * Update the total length then call [updateTimes].
     * To be called whenever the covered Fixtures are changed.
     */
    protected fun recalculateTotalLength() {
        // An empty fixture list gives 0. The call below keeps the derived times, and any subclass
        // values computed in updateTimes, in step.
        totalLength = fixtures.sumOf { it.getColourCount() }
        updateTimes()
    }

    /**
     * `fadeInEnd` and `fadeOutStart` are needed for optimised calculations during time
     * updates.
     */
    open fun updateTimes() {
        // Example: start 1000, end 6000, fade-in 500, fade-out 1000 give fadeInEnd 1500 and
        // fadeOutStart 5000. If the fades together exceed the duration, fadeInEnd passes
        // fadeOutStart.
        fadeInEnd = startTime + fadeInDuration
        fadeOutStart = endTime - fadeOutDuration
    }

    /**
     * Calculate the fade level at [timeOffset], after updating this effect via [updateTime].
     *
     * @return -0.5 if this effect is inactive at [timeOffset], 1 between the end of the
     * fade-in and the start of the fade-out, otherwise the product of the fade-in and fade-out
     * levels.
     */
    fun fadeLevelAt(timeOffset: Long): Float {
        // The check comes before updateTime, so an inactive effect is never updated at that time.
        if (!isActiveAt(timeOffset)) return -0.5f
        // timeOffset is on the same timeline as startTime, but updateTime expects an offset from
        // startTime.
        updateTime(timeOffset - startTime)
        // The range is inclusive. When fadeInEnd is past fadeOutStart it is empty, and every
        // active time falls through to the product of the two ramps.
        return when (timeOffset) {
            in fadeInEnd..fadeOutStart -> 1f
            else -> {
                val timeOnUp = MathUtils.lerpByTime(0f, startTime, 1f, fadeInEnd, timeOffset)
                val timeOnDown = MathUtils.lerpByTime(1f, fadeOutStart, 0f, endTime, timeOffset)
                // Multiplying rather than taking one ramp means overlapping fades each scale the
                // other down.
                val timeOn = timeOnUp * timeOnDown
                timeOn
            }
        }
    }

    /**
     * Set the start and end times of this effect.
     * @param startTime the start time
     * @param endTime the end time
     * @param fadeInDuration the fade-in duration
     * @param fadeOutDuration the fade-out duration
     * @param update true to call [updateTimes], false otherwise
     */
    fun setTimes(startTime: Long, endTime: Long, fadeInDuration: Long,
                 fadeOutDuration: Long, update: Boolean = true) {
        // Passing false here defers updateTimes until the fade durations below are set. Otherwise
        // it would first run with the old fade durations.
        setStartEnd(startTime, endTime, false)
        this.fadeInDuration = fadeInDuration
        this.fadeOutDuration = fadeOutDuration
        if (update) {
            updateTimes()
        }
    }

    /**
     * Set the start and end times of this effect.
     * @param startTime the start time
     * @param endTime the end time
     * @param update true to call [updateTimes], false otherwise
     */
    private fun setStartEnd(startTime: Long, endTime: Long, update: Boolean) {
        this.startTime = startTime
        this.endTime = endTime
        if (update) {
            updateTimes()
        }
    }

    /**
     * Replace the current contents of [fixtures] with another list of fixtures.
     *
     * @param newFixtures the replacement list of fixtures
     * @param update true to call [recalculateTotalLength], false otherwise
     */
    fun replace(newFixtures: List<Fixture>?, update: Boolean = true) {
        // Clearing comes first, so a null list leaves the effect with no fixtures.
        fixtures.clear()
        if (newFixtures != null) {
            addFixturesAndUpdate(newFixtures, update)
        } else if (update) {
            // This still runs for null, so totalLength drops to 0 when updating.
            recalculateTotalLength()
        }
    }

    /**
     * Set the value of the nth parameter of this effect to the given boolean value, provided the
     * type of that parameter matches the setter.
     *
     * @param index the index of the target parameter within [parameters]
     * @param value the desired boolean value
     */
    fun setBooleanParameter(index: Int, value: Boolean) {
        (parameters?.getOrNull(index) as? BooleanParameter)?.value = value
    }

    fun setDuration(duration: Long) {
        // startTime is kept and only the end moves. A negative duration puts the end before the
        // start.
        setEndTime(startTime + duration)
    }

    fun setEndTime(endTime: Long) {
        this.endTime = endTime
        updateTimes()
    }

    /**
     * Set the value of the nth parameter of this effect to the given list item value, provided the
     * type of that parameter matches the setter.
     *
     * @param index the index of the parameter within [parameters]
     * @param value the desired list value
     */
    fun setListParameter(index: Int, value: EffectValue) {
        (parameters?.getOrNull(index) as? ChoiceParameter)?.value = value
    }

    /**
     * Set the value of the nth parameter of this effect to the given int value, provided the
     * type of that parameter matches the setter.
     *
     * @param index the index of the parameter within [parameters]
     * @param value the desired int value
     */
    fun setIntParameter(index: Int, value: Int) {
        (parameters?.getOrNull(index) as? IntParameter)?.value = value
    }

    /**
     * Set the value of the nth parameter of this effect to the given two-state value, provided the
     * type of that parameter matches the setter.
     *
     * @param index the index of the parameter within [parameters]
     * @param value the desired two-state value
     */
    fun setTwoStateParameter(index: Int, value: SideParameter.Side) {
        (parameters?.getOrNull(index) as? SideParameter)?.side = value
    }

    /**
     * Update this effect at the given time.
     * Does not contain optimised logic to ensure that the effect is active.
     *
     * @param time the time to update this effect at, as an offset from [startTime].
     */
    abstract fun updateTime(time: Long)

    /**
     * Add a single Fixture to this Effect.
     * @param fixture the Fixture to add
     */
    fun addFixture(fixture: Fixture?) {
        // A null fixture is ignored and no recalculation happens.
        if (fixture != null) {
            fixtures.add(fixture)
            recalculateTotalLength()
        }
    }

    /**
     * Add multiple Fixtures to this Effect.
     * @param fixtureList the Fixtures to add
     */
    fun addFixtures(fixtureList: List<Fixture>) {
        // Duplicates are not filtered, and a repeated fixture counts twice in totalLength.
        fixtures += fixtureList
        recalculateTotalLength()
    }

    /**
     * Add multiple Fixtures to this Effect, with an update flag to allow for optimised
     * multiple fixture addition operations where length refreshes can be left until after the
     * final fixture has been added.
     */
    fun addFixturesAndUpdate(additionalFixtureList: List<Fixture>, update: Boolean) {
        fixtures += additionalFixtureList
        if (update)
            recalculateTotalLength()
    }

    /**
     * Merge the parameter values of another effect into this instance.
     * @param otherEffectParams the parameter list of the other effect
     */
    fun mergeParameters(otherEffectParams: List<Parameter>?) {
        // The local copy lets the compiler smart-cast the nullable property inside the lambda.
        val ourParams = parameters
        if (ourParams != null) {
            if (otherEffectParams != null) {
                // Parameters are matched by index only. Entries beyond our list's size are skipped
                // by getOrNull, and our entries beyond the other list's size keep their values.
                otherEffectParams.forEachIndexed { index, param ->
                    ourParams.getOrNull(index)?.apply {
                        when (param) {
                            is IntParameter -> {
                                // A matching type copies values into our existing instance. A
                                // mismatched type replaces the slot with a copy, so no instance is
                                // shared with the other effect.
                                if (this is IntParameter) copyFrom(param)
                                else ourParams.setOrAdd(index, param.copy())
                            }
                            is BooleanParameter -> {
                                if (this is BooleanParameter) copyFrom(param)
                                else ourParams.setOrAdd(index, param.copy())
                            }
                            is SideParameter -> {
                                if (this is SideParameter) copyFrom(param)
                                else ourParams.setOrAdd(index, param.copy())
                            }
                            is ChoiceParameter -> {
                                if (this is ChoiceParameter) copyFrom(param)
                                else ourParams.setOrAdd(index, param.copy())
                            }
                        }
                    }
                }
            } else {
                // A null source list empties our parameters.
                ourParams.clear()
            }
        }
    }


    /**
     * Both calls skip updates, so the caller must recalculate afterwards; copyTimingFrom does this
     * once via recalculateTotalLength.
     */
    protected open fun copyFrom(otherEffect: BaseEffect) {
        setTimes(otherEffect.startTime, otherEffect.endTime, otherEffect.fadeInDuration, otherEffect.fadeOutDuration, update = false)
        replace(otherEffect.fixtures, update = false)
    }

    abstract fun copy(): BaseEffect

    // Parameter retrieval

    protected fun getBooleanParameter(index: Int, default: Boolean): Boolean {
        // A missing list and a missing entry log different messages. An entry of the wrong type
        // counts as missing. Either way the default is returned.
        return parameters?.let { params ->
            (params.getOrNull(index) as? BooleanParameter)?.value ?: run {
                TagLogger.error("AEffect", "Could not find boolean parameter #$index for $type effect $name")
                default
            }
        } ?: run {
            TagLogger.error("AEffect", "No boolean parameters found for $type effect $name")
            default
        }
    }

    protected fun getListParameter(index: Int, default: EffectValue): EffectValue {
        return parameters?.let { params ->
            (params.getOrNull(index) as? ChoiceParameter)?.value ?: run {
                TagLogger.error("AEffect", "Could not find list parameter #$index for $type effect $name")
                default
            }
        } ?: run {
            TagLogger.error("AEffect", "No list parameters found for $type effect $name")
            default
        }
    }

    protected fun getPercentParameter(index: Int, default: Int): Int {
        return parameters?.let { params ->
            (params.getOrNull(index) as? IntParameter)?.value ?: run {
                TagLogger.error("AEffect", "Could not find percent parameter #$index for $type effect $name")
                default
            }
        } ?: run {
            TagLogger.error("AEffect", "No percent parameters found for $type effect $name")
            default
        }
    }

    protected fun getTwoStateParameter(index: Int, default: SideParameter.Side): SideParameter.Side {
        return parameters?.let { params ->
            (params.getOrNull(index) as? SideParameter)?.side ?: run {
                TagLogger.error("AEffect", "Could not find two-state parameter #$index for $type effect $name")
                default
            }
        } ?: run {
            TagLogger.error("AEffect", "No two-state parameters found for $type effect $name")
            default
        }
    }


    protected fun getPercentFraction(index: Int, default: Int): Float {
        // Example: a stored 50 gives 0.5.
        return getPercentParameter(index, default) / 100f
    }
    protected fun interpolatePercent(index: Int, low: Int, high: Int, default: Int): Int {
        // The fraction from getPercentFraction interpolates between low and high, so 50 percent
        // lands midway.
        return MathUtils.lerpInt(low, high, getPercentFraction(index, default))
    }

    companion object
}

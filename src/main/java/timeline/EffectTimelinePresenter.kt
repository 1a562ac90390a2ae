/*
 * Turns timeline gestures and picker edits on an effect into repository writes of its start, end
 * and fade times, then refreshes the time pickers on the TimelineView. Each edit goes through
 * scheduleEffectUpdate: it runs the write under a tag built from the effect id, and on success
 * runs a picker refresh and posts EFFECT_SETTING_CHANGED_SAVED; on failure it shows a save error.
 * Playback-head actions are forwarded to the event bus, and zooming is handed to the shared
 * TimelineZoom object. Picker refreshes can leave out the picker that triggered the edit.
 */
package timeline

import evsalio.EffectEditorState.EventType
import app.extensions.maxDuration
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.AArcolisPresenter
import com.gartaro.arcolis.ui.fixtures.garvirio.timeline.TimelineSliderView
import com.gartaro.arcolis.ui.fixtures.garvirio.timeline.TimelineView
import effect.BaseEffect

/**
 * Smallest allowed gap between start and end. It sets the end picker's minimum and is the limit
 * below which onEffectEndChanged refuses a new end.
 */
private const val MIN_EFFECT_DURATION_MILLIS = 10L
private const val MIN_EFFECT_START_TIME_MILLIS = 0L
/**
 * Equals MILLIS_IN_DAY minus MIN_EFFECT_DURATION_MILLIS, so an effect starting at the latest
 * allowed time can still reach the minimum duration within one day.
 */
private const val MAX_EFFECT_START_TIME_MILLIS = 86_399_990L
private const val MIN_EFFECT_FADE_DURATION_MILLIS = 0L

class EffectTimelinePresenter(view: TimelineView) : AArcolisPresenter<TimelineView>(view) {
    /**
     * The end is start + getDuration(), read inside the lambda when the update runs. A move to
     * 5000 of a 2000 ms effect writes 5000–7000, keeping the length.
     */
    fun onEffectMoved(effect: BaseEffect, start: Long) {
        scheduleEffectUpdate(effect, {
            projectRepository.updateEffectTimes(eventBus.currentProject!!, effect, start, start + effect.getDuration())
        }, {
            updatePickers(effect)
        })
    }

    fun onPopUpsHidden() = resetPopUps()

    fun onEffectDragged(effect: BaseEffect, start: Long) {
        // Unlike onEffectMoved, the end is fixed here from the duration at drag time, before the
        // update is scheduled.
        val end = start + effect.getDuration()

        scheduleEffectUpdate(effect, {
            projectRepository.updateEffectTimes(eventBus.currentProject!!, effect, start, end)
        }, {
            // The start picker is not rewritten while the drag is still feeding it, and
            // refreshPickers also resets the view's axis.
            refreshPickers(effect, hideStart = true)
        })
    }

    fun onPlaybackHeadDragged(time: Long) {
        seekPlaybackHead(time)
    }

    fun onPlaybackHeadGrabbed() {
        eventBus.postEvent(EventType.PLAYBACK_HEAD_GRABBED)
    }

    fun onPlaybackHeadReleased() {
        eventBus.postEvent(EventType.PLAYBACK_HEAD_RELEASED)
    }

    /**
     * Moving one handle keeps the other edge and re-clamps both fades to the new length. For
     * example, with end 8000 and the start dragged to 5000, the range is 3000 ms, so a 4000 ms
     * fade-in is written as 3000. The fades are computed at drag time, not when the write runs.
     */
    fun onHandleDragged(effect: BaseEffect, sliderView: TimelineSliderView, handle: HandleSide, time: Long) {
        val update: () -> Unit = when (handle) {
            HandleSide.START -> {
                val endTime = effect.endTime
                val (fadeIn, fadeOut) = clampEffectRange(effect, time, endTime)
                val startUpdate: () -> Unit = {
                    projectRepository.updateEffectTimes(eventBus.currentProject!!, effect, startTime = time, fadeInPercentage = fadeIn, fadeOutPercentage = fadeOut)
                }
                startUpdate
            }

            HandleSide.END   -> {
                val startTime = effect.startTime
                val (fadeIn, fadeOut) = clampEffectRange(effect, startTime, time)
                val endUpdate: () -> Unit = {
                    projectRepository.updateEffectTimes(eventBus.currentProject!!, effect, endTime = time, fadeInPercentage = fadeIn, fadeOutPercentage = fadeOut)
                }
                endUpdate
            }
        }

        // The clamping may have shortened the fades, so the saved values are pushed back to the
        // slider after the pickers.
        scheduleEffectUpdate(effect, update, {
            updatePickers(effect)
            // Reposition the fades on the slider view.
            sliderView.setEffectFadeTimes(effect.fadeInDuration, effect.fadeOutDuration)
        })
    }

    fun onEffectFocused(effect: BaseEffect) = focusEffect(effect)

    fun seekTo(timeMillis: Long) {
        seekPlaybackHead(timeMillis)
    }

    fun onEffectOrderChanged(effect: BaseEffect, effectGroup: List<BaseEffect>, newIndex: Int) {
        // No queryValue tag is passed here. Success posts TIMELINE_EFFECT_ORDER_CHANGED rather
        // than EFFECT_SETTING_CHANGED_SAVED, and check turns a false result into an
        // IllegalStateException for the error handler.
        runSerialisedSingleWithDisposable(
            // A move the repository refused arrives as an error.
            emitterFunction = { check(projectRepository.moveEffect(eventBus.currentProject!!, effect, effectGroup, newIndex)) },
            onSuccessFunction = {
                eventBus.postEvent(EventType.TIMELINE_EFFECT_ORDER_CHANGED)
            },
            onErrorFunction = EffectUpdateErrorHandler(this)
        )
    }

    fun onEffectEndChanged(effect: BaseEffect, newEndTime: Long) {
        val startTime = effect.startTime

        // A too-short end is never written. For example, start 1000 with a requested end of 1005
        // only resets the end picker to 1010.
        if (newEndTime < startTime + MIN_EFFECT_DURATION_MILLIS) {
            updateEndTimePicker(effect, startTime + MIN_EFFECT_DURATION_MILLIS)
            return
        }

        // Fades are clamped to the new start-to-end length before the write.
        val (fadeIn, fadeOut) = clampEffectRange(effect, startTime, newEndTime)
        scheduleEffectUpdate(effect, {
            projectRepository.updateEffectTimes(eventBus.currentProject!!, effect, endTime = newEndTime, fadeInPercentage = fadeIn, fadeOutPercentage = fadeOut)
        }, {
            refreshPickers(effect, hideEnd = true)
        })
    }

    fun onEffectFadeInChanged(effect: BaseEffect, newDuration: Long) {
        scheduleEffectUpdate(effect, {
            projectRepository.updateEffectTimes(eventBus.currentProject!!, effect, fadeInPercentage = newDuration)
        }, {
            refreshPickers(effect, hideFadeIn = true)
        })
    }

    fun onEffectFadeOutChanged(effect: BaseEffect, newDuration: Long) {
        scheduleEffectUpdate(effect, {
            projectRepository.updateEffectTimes(eventBus.currentProject!!, effect, fadeOutPercentage = newDuration)
        }, {
            refreshPickers(effect, hideFadeOut = true)
        })
    }

    fun onTimelineLoaded() {
        resetPopUps()
        // Fits the view to the span from 0 to the scene's longest event. Nothing happens when
        // there is no current scene or it has no events.
        eventBus.currentScene?.getEvents()?.let { zoomTo(endMillis = it.maxDuration()) }
    }

    fun onEffectSelectionChanged(newEffect: BaseEffect?) {
        // A null selection hides all pickers instead of updating them.
        if (newEffect != null) updatePickers(newEffect) else view.setPickersVisible(false)
    }

    fun onTimelineReset() {
        resetPopUps()
        view.toggleSnap()
    }

    /**
     * Each flag is inverted for the view: a true hide flag passes false for that picker. With all
     * defaults this matches resetPopUps.
     */
    fun hidePickers(hideStart: Boolean = false, hideEnd: Boolean = false, hideFadeIn: Boolean = false, hideFadeOut: Boolean = false) {
        view.refreshPickers(start = !hideStart, end = !hideEnd, fadeIn = !hideFadeIn, fadeOut = !hideFadeOut)
    }

    /**
     * Hides pop-ups or unselects effects in response to event bus events.
     */
    override fun onEvent(event: EventType) {
        // The base handling runs before this presenter's own reactions.
        super.onEvent(event)

        when (event) {
            EventType.HIDE_ALL_POP_UPS -> resetPopUps()
            EventType.UNSELECT_ALL_EFFECTS -> view.stopDragging()
            else -> Unit
        }
    }

    private fun resetPopUps() {
        view.refreshPickers(start = true, end = true, fadeIn = true, fadeOut = true)
    }

    private fun zoomTo(startMillis: Long = 0L, endMillis: Long) {
        TimelineZoom.zoomToFit(context, startMillis, endMillis)
    }

    private fun refreshPickers(effect: BaseEffect, hideStart: Boolean = false, hideEnd: Boolean = false, hideFadeIn: Boolean = false, hideFadeOut: Boolean = false) {
        updatePickers(effect, hideStart, hideEnd, hideFadeIn, hideFadeOut)
        view.resetAxis()
    }

    private fun seekPlaybackHead(time: Long) {
        // Negative times are dropped without a seek.
        if (time >= 0) eventBus.seekTo(time)
    }

    /**
     * Shows the pickers, then sets each one's range and current value from the effect. A true hide
     * flag skips only that picker.
     */
    private fun updatePickers(effect: BaseEffect, hideStart: Boolean = false, hideEnd: Boolean = false, hideFadeIn: Boolean = false, hideFadeOut: Boolean = false) {
        // If they were closed, open them back up.
        view.setPickersVisible(true)
        if (!hideStart) updateStartTimePicker(effect.startTime)
        if (!hideEnd) updateEndTimePicker(effect, effect.endTime)
        if (!hideFadeIn) updateFadeInPicker(effect, effect.fadeInDuration)
        if (!hideFadeOut) updateFadeOutPicker(effect, effect.fadeOutDuration)
    }

    fun focusEffect(effect: BaseEffect) {
        resetPopUps()
        zoomTo(effect.startTime, effect.endTime)
    }

    private fun updateStartTimePicker(effectStartTime: Long) {
        view.setStartTimePicker(MIN_EFFECT_START_TIME_MILLIS, MAX_EFFECT_START_TIME_MILLIS, effectStartTime)
    }

    private fun updateEndTimePicker(effect: BaseEffect, effectEndTime: Long) {
        // The end picker spans start + 10 ms up to one day. For example, start 2000 gives a range
        // of 2010 to 86 400 000.
        val endTimeMin = effect.startTime + MIN_EFFECT_DURATION_MILLIS
        val endTimeMax = MILLIS_IN_DAY
        view.setEndTimePicker(endTimeMin, endTimeMax, effectEndTime)
    }

    private fun updateFadeInPicker(effect: BaseEffect, effectFadeIn: Long) {
        // A fade can be at most the effect's current duration.
        val fadeLengthMax = effect.getDuration()
        view.setFadeInTimePicker(MIN_EFFECT_FADE_DURATION_MILLIS, fadeLengthMax, effectFadeIn)
    }

    private fun updateFadeOutPicker(effect: BaseEffect, effectFadeOut: Long) {
        val fadeLengthMax = effect.getDuration()
        view.setFadeOutTimePicker(MIN_EFFECT_FADE_DURATION_MILLIS, fadeLengthMax, effectFadeOut)
    }

    /**
     * Runs an effect time update, serialised under a tag built from the effect id, and calls
     * [onSaved] once it succeeds.
     */
    private fun scheduleEffectUpdate(effect: BaseEffect, update: () -> Unit, onSaved: () -> Unit) {
        // The tag contains the effect id, so updates to different effects carry different tags.
        runSerialisedSingleWithDisposable(
            queryValue = "UpdateEffectTime_${effect.id}",
            emitterFunction = update,
            onSuccessFunction = SaveEffectCallback(onSaved, this),
            onErrorFunction = EffectUpdateErrorHandler(this)
        )
    }

    /**
     * Shows the effect-settings save error, together with the throwable, through the presenter.
     */
    private class EffectUpdateErrorHandler(private val presenter : EffectTimelinePresenter) : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            presenter.displayError(R.string.effect_settings_save_error_title, R.string.effect_settings_save_error_message, error)
        }
    }

    /**
     * The result value is ignored. onSaved runs before the event post, so pickers are already
     * refreshed when listeners receive EFFECT_SETTING_CHANGED_SAVED.
     */
    private class SaveEffectCallback(private val onSaved: () -> Unit, private val presenter : EffectTimelinePresenter) : (Any?) -> Unit {
        override fun invoke(result: Any?) {
            onSaved()
            presenter.eventBus.postEvent(EventType.EFFECT_SETTING_CHANGED_SAVED)
        }
    }

    companion object
}

/**
 * A reversed range is treated as length 0, which forces both fades to 0. For example, start 3000,
 * end 5000 and fades of 2500 in and 500 out give (2000, 500).
 */
private fun clampEffectRange(effect: BaseEffect, startTime: Long, endTime: Long): Pair<Long, Long> {
    val effectDuration = (endTime - startTime).coerceAtLeast(0L)
    val fadeIn = effect.fadeInDuration.coerceIn(0L, effectDuration)
    val fadeOut = effect.fadeOutDuration.coerceIn(0L, effectDuration)
    return fadeIn to fadeOut
}

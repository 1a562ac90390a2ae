package app.effects.settings

import app.calendar.ArgbEvaluator
import colour.Color2
import colour.Colour
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.AArcolisActivity
import com.gartaro.arcolis.ui.AArcolisPresenter
import com.gartaro.arcolis.widget.VerticalSlider
import effect.BaseEffect
import effect.ColourEffect
import effect.EffectValue
import effect.Parameter
import effect.SideParameter
import effect.TimedEffect
import effect.copyAll
import evsalio.EffectEditorState
import garvirio.GarviRioFragment

/**
 * Edits one effect of the current scene: its colours, parameters, length and speed, and stars it.
 * The edits go straight into the effect, so playback shows them at once; cancel puts back the
 * values the effect had when the settings opened, save writes them to the project.
 */
class EffectSettingsPresenter(view: EffectSettingsFragment) : AArcolisPresenter<EffectSettingsFragment>(view) {

    private var timelineId = -1L
    private var effectId = -1L
    private var effect: BaseEffect? = null

    // The effect as it was when the settings opened, for cancel.
    private var originalColours: ArrayList<Color2>? = null
    private var originalParameters: List<Parameter>? = null
    private var originalStartTime = 0L
    private var originalEndTime = 0L
    private var originalFadeIn = 0L
    private var originalFadeOut = 0L
    private var originalSpeed = 0

    private var currentPage = SettingsPage.COLOURS
    // True while a slider is open; the page stays as it is until the slider closes.
    private var editingLocked = false
    // Set when the star is tapped on an effect that is not starred yet; save then stars it.
    private var starOnSave = false
    // The colour being edited in the advanced colour editor, or -1.
    private var selectedColourIndex = -1

    /** What the colour pickers' sliders show: the red, green and blue of the colour. */
    val sliderConfig: Pair<VerticalSlider.SliderMode, ArgbEvaluator.AttributeEntry?>
        get() = Pair(VerticalSlider.SliderMode.RGB, null)

    fun setEffectIds(timelineId: Long, effectId: Long) {
        this.timelineId = timelineId
        this.effectId = effectId
    }

    override fun onStarted() {
        super.onStarted()
        val effect = effect ?: findEffect()?.also { keepOriginal(it) } ?: return
        this.effect = effect

        eventBus.observeColour(this) { (colour, saved) -> onColourSaved(colour, saved) }

        view.populateParameters(effect)
        view.bindEffect(effect, isStarred(effect), (effect as? TimedEffect)?.percent ?: 0)
        view.setColourAdvancedVisible(true)
        view.showPage(currentPage)
    }

    /** The effect in the timeline of the current scene, or else among the effects being edited. */
    private fun findEffect(): BaseEffect? =
        eventBus.currentScene?.getTimelineById(timelineId)?.findEffect(effectId)
            ?: eventBus.currentEffects.firstOrNull { it.id == effectId }

    private fun keepOriginal(effect: BaseEffect) {
        originalColours = (effect as? ColourEffect)?.let { ArrayList(it.colours) }
        originalParameters = effect.parameters?.copyAll()
        originalStartTime = effect.startTime
        originalEndTime = effect.endTime
        originalFadeIn = effect.fadeInDuration
        originalFadeOut = effect.fadeOutDuration
        originalSpeed = (effect as? TimedEffect)?.percent ?: 0
    }

    /** A starred effect of the same type and name counts as this effect starred. */
    private fun isStarred(effect: BaseEffect): Boolean =
        projectRepository.getEffectList().any { it.type == effect.type && it.name == effect.name }

    //region Pages and sliders
    fun openPage(page: SettingsPage) {
        if (editingLocked) return
        currentPage = page
        view.showPage(page)
    }

    fun lockEditing() {
        editingLocked = true
    }

    fun enableSettings() {
        editingLocked = false
    }
    //endregion

    //region Times and speed
    fun setTimestamp(duration: Long) {
        effect?.setDuration(duration)
    }

    /** The speed bar's progress, 0 to 100. */
    fun setFixtureIndex(speedPercent: Int) {
        (effect as? TimedEffect)?.setSpeedPercent(speedPercent)
    }
    //endregion

    //region Parameters
    fun setIntSetting(index: Int, value: Int) {
        effect?.setIntParameter(index, value)
    }

    fun setSettingEnabled(index: Int, enabled: Boolean) {
        effect?.setBooleanParameter(index, enabled)
    }

    fun setOptionAt(index: Int, side: SideParameter.Side) {
        effect?.setTwoStateParameter(index, side)
    }

    fun setValueAt(index: Int, value: EffectValue) {
        effect?.setListParameter(index, value)
    }
    //endregion

    //region Colours
    fun setColourAt(index: Int, colour: Color2) {
        val colourEffect = effect as? ColourEffect ?: return
        val colours = ArrayList(colourEffect.colours)
        if (index !in colours.indices) return
        // A copy, since the picker keeps changing its own colour.
        colours[index] = Color2(colour)
        colourEffect.setColours(colours)
    }

    fun addColour(colour: Color2) {
        val colourEffect = effect as? ColourEffect ?: return
        colourEffect.setColours(ArrayList(colourEffect.colours).apply { add(Color2(colour)) })
        bindColours(colourEffect)
    }

    fun removeColourAt(index: Int) {
        val colourEffect = effect as? ColourEffect ?: return
        val colours = ArrayList(colourEffect.colours)
        if (index !in colours.indices) return
        colours.removeAt(index)
        colourEffect.setColours(colours)
        bindColours(colourEffect)
    }

    /**
     * Opens the advanced colour editor of the Design screen on the colour at [index]; the colour
     * it saves takes that place.
     */
    fun setSelectedColour(index: Int, colour: Color2) {
        selectedColourIndex = index
        eventBus.setColour(Colour(colour))
        view.activity?.supportFragmentManager?.fragments
            ?.firstNotNullOfOrNull { it as? GarviRioFragment }
            ?.openAdvancedColourEditor()
    }

    private fun onColourSaved(colour: Color2?, saved: Boolean) {
        if (!saved || selectedColourIndex < 0) return
        val index = selectedColourIndex
        selectedColourIndex = -1
        val colourEffect = effect as? ColourEffect ?: return
        if (colour != null) {
            setColourAt(index, colour)
            bindColours(colourEffect)
        }
    }

    private fun bindColours(colourEffect: ColourEffect) {
        view.bindColours(colourEffect.colours, colourEffect.typeUpperBound, colourEffect.typeLowerBound)
    }
    //endregion

    //region Star, save and cancel
    /**
     * [alreadyStarred] is true when the effect is starred already; false when the star was just
     * tapped, so that saving stars the effect.
     */
    fun prepareSave(alreadyStarred: Boolean) {
        starOnSave = !alreadyStarred
    }

    fun saveAndClose() {
        val effect = effect ?: return close()
        val project = eventBus.currentProject ?: return close()
        val colours = (effect as? ColourEffect)?.let { ArrayList(it.colours) }
        val speed = (effect as? TimedEffect)?.percent ?: 0
        val star = starOnSave
        val sceneId = eventBus.currentScene?.timestamp ?: 0L
        runSerialisedSingleWithDisposable(
            emitterFunction = {
                projectRepository.updateEffectDetails(project, effect, colours, speed,
                    effect.startTime, effect.endTime, effect.fadeInDuration, effect.fadeOutDuration,
                    effect.parameters, null)
                    ?: run {
                        if (star) {
                            projectRepository.createEffect(project.id, effect.type, sceneId, effect.name, speed,
                                effect.startTime, effect.endTime, colours, effect.parameters)
                        }
                        true
                    }
            },
            // A Throwable from the update arrives as an error.
            onSuccessFunction = {
                eventBus.postEvent(EffectEditorState.EventType.EFFECT_SETTING_CHANGED_SAVED)
                if (star) eventBus.postEvent(EffectEditorState.EventType.STARRED_EFFECTS_UPDATED)
                close()
            },
            onErrorFunction = { throwable ->
                displayError(R.string.effect_settings_save_error_title, R.string.effect_settings_save_error_message, throwable)
            }
        )
    }

    /** Puts back the values the effect had when the settings opened, and closes. */
    fun onCancel() {
        effect?.let { effect ->
            effect.setTimes(originalStartTime, originalEndTime, originalFadeIn, originalFadeOut)
            effect.mergeParameters(originalParameters)
            (effect as? ColourEffect)?.setColours(originalColours)
            (effect as? TimedEffect)?.setSpeedPercent(originalSpeed)
        }
        close()
    }

    private fun close() {
        (view.activity as? AArcolisActivity)?.popUIContext()
    }
    //endregion
}

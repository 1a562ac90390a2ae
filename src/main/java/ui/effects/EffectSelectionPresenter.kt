/*
 * Drives the effect selection screen. It reacts to editor events by closing popups, reloading the
 * starred list from the project repository or enabling the easter egg in the view. It also turns
 * effect picks into editor events. The starred list is cached in a field, and the popup toggle
 * reuses it, so the popup shows whatever was last loaded.
 */
package ui.effects

import evsalio.EffectEditorState
import app.project.Project
import app.ui.adapter.EffectApplier
import com.gartaro.arcolis.ui.ProjectPresenter
import com.gartaro.arcolis.ui.fixtures.garvirio.effectselection.EffectSelectionFragment
import effect.BaseEffect
import effect.EffectType

class EffectSelectionPresenter(view: EffectSelectionFragment): ProjectPresenter<EffectSelectionFragment>(view) {
    /**
     * Read once when the presenter is built, so onProjectLoaded and refreshEasterEggs keep this
     * value even after EASTER_EGGS_ACTIVATED has enabled the egg in the view.
     */
    private val easterEggsEnabled = licenseManager.getBoolean("easter_eggs_available")
    /**
     * Starts empty and is filled only by loadStarredEffects or STARRED_EFFECTS_UPDATED; each
     * reload replaces the list rather than changing it.
     */
    private var starredEffects = ArrayList<BaseEffect>()

    override fun onProjectLoaded(project: Project) {
        if (easterEggsEnabled)
            view.enableEasterEgg()
    }

    override fun onEvent(eventType: EffectEditorState.EventType) {
        // Base handling runs first, then this screen's own cases; events not listed here reach the
        // empty branch.
        super.onEvent(eventType)

        when (eventType) {
            EffectEditorState.EventType.HIDE_ALL_POP_UPS -> {
                view.dismissEffectPopup()
                view.dismissStarredPopup()
            }
            EffectEditorState.EventType.STARRED_EFFECTS_UPDATED -> {
                starredEffects = projectRepository.getEffectList()
                view.updateStarredEffects(starredEffects)
            }
            EffectEditorState.EventType.EASTER_EGGS_ACTIVATED -> {
                view.enableEasterEgg()
            }
            else -> {}
        }
    }

    fun loadStarredEffects() {
        starredEffects = projectRepository.getEffectList()
        view.showStarredEffects(starredEffects)
    }

    fun refreshEasterEggs() {
        view.toggleEffectPopup(easterEggsEnabled)
    }

    /**
     * Uses the cached list without reloading, so before any load the popup gets an empty list.
     */
    fun showStarredEffects(show: Boolean) {
        view.toggleStarredPopup(show, starredEffects)
    }

    fun openEffectDialog(effect: BaseEffect) {
        // Popups are hidden first, then the effect is applied, then listeners are notified.
        eventBus.postEvent(EffectEditorState.EventType.HIDE_ALL_POP_UPS)
        EffectApplier.applyEffect(eventBus, projectRepository, effect)
        // The Design screen hears that the scene has a new effect, and opens its settings.
        eventBus.postEvent(EffectEditorState.EventType.EFFECT_SETTING_CHANGED_SAVED)
    }

    fun openEffectTypeDialog(effectType: EffectType) {
        eventBus.postEvent(EffectEditorState.EventType.HIDE_ALL_POP_UPS)
        // Same order as openEffectDialog, but replaceExisting = true is passed here and not there.
        EffectApplier.applyEffectType(context, eventBus, projectRepository, effectType, replaceExisting = true)
        eventBus.postEvent(EffectEditorState.EventType.EFFECT_SETTING_CHANGED_SAVED)
    }

    fun addEffect(effect: BaseEffect) {
        // The !! throws if the event bus has no current project, so call this only once a project
        // is loaded.
        projectRepository.deleteEffectError(eventBus.currentProject!!.id, effect)
    }
}

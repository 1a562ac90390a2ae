/*
 * Feeds the wizard screen its zones and effect lists once the project loads, previews the last
 * picked effect on that zone's fixtures, and saves generated scenes. The effect player is created
 * once and is reset both before saving and when the view stops. Scene saving runs through
 * runSingle, whose success or error callback reports back to the fragment.
 */
package app.wizard

import evsalio.EffectEditorState
import evsalio.EffectPlayer
import app.project.Fixture
import app.project.Project
import app.project.Zone
import app.project.indexOfZone
import app.ui.adapter.FixtureDrawer
import com.gartaro.arcolis.ui.AArcolisActivity
import com.gartaro.arcolis.ui.ProjectPresenter
import effect.BaseEffect

class WizardScreenPresenter(view: WizardScreenFragment, activity: AArcolisActivity) :
    ProjectPresenter<WizardScreenFragment>(view) {

    private val stateHolder: EffectPlayer = EffectPlayer(preferences)

    /**
     * Playback state changes are forwarded to onPlaybackStateChanged, and when playback finishes a
     * fixture view refresh event is posted.
     */
    init {
        stateHolder.setStateListener { state -> onPlaybackStateChanged(state) }
        stateHolder.setFinishedListener { requestFixtureRefresh() }
        preferences.activity = activity
    }

    private fun requestFixtureRefresh() {
        eventBus.postEvent(EffectEditorState.EventType.REFRESH_FIXTURE_VIEW)
    }

    override fun onProjectLoaded(project: Project) {
        // Zones go first, because setEffectLists reads the selected zone's lists that setZones
        // creates.
        view.setZones(
            project.zones,
            project.zones.indexOfZone(eventBus.currentZone)
        )
        val effectEditorState = eventBus
        view.setEffectLists(
            effectEditorState.preProgrammedEffects,
            projectRepository.getEffectList()
        )
        // Each component's fixture is paired with a drawer, so the player can draw the preview on
        // it.
        stateHolder.setFixtureReceivers(
            effectEditorState.getComponents().values.associate { component ->
                component.fixture to FixtureDrawer(component, resourceProvider) }
        )
    }

    fun generateScenes(zoneEffectsMap: LinkedHashMap<Zone, ArrayList<BaseEffect>>) {
        stateHolder.reset()
        // Counted before saving and reported as the number of scenes. Example: two effects in one
        // zone and one in another give 3.
        val count = zoneEffectsMap.values.sumOf { it.size }
        runSingle(
            emitterFunction = {
                // One scene for each effect of each zone; a copy for each, as one effect may be
                // picked for several zones.
                projectRepository.addEffectsToZones(
                    eventBus.currentProject!!,
                    LinkedHashMap<BaseEffect, Zone>().apply {
                        zoneEffectsMap.forEach { (zone, effects) -> effects.forEach { put(it.copy(), zone) } }
                    }
                )
            },
            onSuccessFunction = { success ->
                view.showGenerateResult(success as Boolean, count)
            },
            onErrorFunction = { error ->
                view.showGenerateResult(false, 0, error)
            }
        )
    }

    fun onStop() {
        stateHolder.reset()
    }

    /**
     * A null pair clears the effect but still starts the player. Otherwise, only the zone's
     * fixtures that pass isInZone for that zone are attached to the effect before it plays.
     */
    fun setSelectedEffect(effectPair: Pair<Zone, BaseEffect>?) {
        var effect: BaseEffect? = null
        var selectedFixtures: MutableList<Fixture> = ArrayList()
        if (effectPair != null) {
            val zone = effectPair.first
            effect = effectPair.second
            selectedFixtures = zone.fixtures.filter {
                it.isInZone(zone)
            }.toMutableList()
            effect.addFixturesAndUpdate(selectedFixtures, true)
        }
        stateHolder.setEffect(effect)
        stateHolder.start()
    }

}

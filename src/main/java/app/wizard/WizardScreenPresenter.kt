package app.wizard

import evsalio.EffectEditorState
import evsalio.EffectPlayer
import app.project.Fixture
import app.project.Project
import app.project.Zone
import project.indexOfZone
import com.gartaro.arcolis.ui.AArcolisActivity
import com.gartaro.arcolis.ui.ProjectPresenter
import effect.BaseEffect

class WizardScreenPresenter(view: WizardScreenFragment, activity: AArcolisActivity) :
    ProjectPresenter(view) {

    private val stateHolder: EffectPlayer = EffectPlayer(preferences)

    /**
     * Playback finishing posts a fixture refresh, so fixture views leave the previewed state.
     */
    init {
        stateHolder.setStateListener { state -> onPlaybackStateChanged(state) }
        stateHolder.setFinishedListener { requestFixtureRefresh() }
        preferences.attach(activity)
    }

    private fun requestFixtureRefresh() {
        eventBus.post(EffectEditorState.EventType.REFRESH_FIXTURE_VIEW)
    }

    override fun onProjectLoaded(project: Project) {
        // setZones must come before setEffectLists, because the effect adapters look up the
        // selected zone's lists.
        view.setZones(
            project.zones,
            project.zones.indexOfZone(eventBus.selectedZone)
        )
        val effectEditorState = eventBus
        view.setEffectLists(
            effectEditorState.preProgrammedEffects,
            projectRepository.getEffectList()
        )
        stateHolder.setFixtureReceivers(
            effectEditorState.fixtureReceivers.toHashMap()
        )
    }

    fun generateScenes(zoneEffectsMap: LinkedHashMap<Zone, ArrayList<BaseEffect>>) {
        // Stops any running preview before the project is changed.
        stateHolder.reset()
        // The count is taken before the task runs. For example, lists of sizes 2 and 1 are
        // reported as 3 on success.
        val count = zoneEffectsMap.values.sumOf { it.size }
        runAsync(
            task = {
                projectRepository.applyEffectZones(
                    eventBus.currentProject!!,
                    zoneEffectsMap
                )
            },
            onSuccess = { success ->
                view.showGenerateResult(success, count)
            },
            onError = { error ->
                view.showGenerateResult(false, 0, error)
            }
        )
    }

    fun onStop() {
        stateHolder.reset()
    }

    /**
     * A null pair clears the effect but still calls start. Fixtures are limited to those in the
     * zone and are added before the effect reaches the player.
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
            effect.addFixturesAndUpdate(selectedFixtures)
        }
        stateHolder.setEffect(effect)
        stateHolder.start()
    }

}

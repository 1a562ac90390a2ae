package garvirio

import app.project.FixtureGroup
import app.project.Project
import app.ui.adapter.EditorPresenter
import app.ui.adapter.FixtureDrawer
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.AArcolisActivity
import effect.BaseEffect
import evsalio.EffectEditorState.EventType
import evsalio.EffectPlayer
import fixture.FixtureComponent
import navigation.Screen
import schedule.Schedule

/**
 * Presenter of the Design screen ([GarviRioFragment]): the zone and scene pickers, the effects of
 * the scene (the layer list and the timeline), the fixture groups of the zone, and the playback
 * of the scene on the fixture map and the connected device.
 *
 * @param fragment the Design screen.
 * @param activity the host; the camera effect asks for the camera permission through it, and the
 *     colour editor opens in its fragments.
 */
class EffectSettingsPresenter(private val fragment: GarviRioFragment, private val activity: AArcolisActivity) :
    EditorPresenter(fragment) {

    /**
     * Plays the effects of the scene. Its colours go to the fixtures on the map and to the
     * connected device (each fixture's [FixtureDrawer]).
     */
    private val player = EffectPlayer(preferences)

    /** The effects of the shown scene, in level order; the layer list and the timeline show it. */
    private var effects = ArrayList<BaseEffect>()

    /** The scene whose effects are loaded, or null before the first scene is chosen. */
    private var loadedScene: Schedule? = null

    /** The effect whose settings are open, or null while they are closed. */
    private var editedEffect: BaseEffect? = null

    /** Set when the effect selection opens: the next effect added to the scene opens its settings. */
    private var awaitingNewEffect = false

    /** The group chosen last in the group list, or -1 for none. */
    private var selectedGroupIndex = -1

    /** Whether the timeline panel is shown in place of the layer list. */
    private var fixturePanelShown = false

    /** Whether playback ran when the playback head was grabbed, to resume it on release. */
    private var playingBeforeGrab = false

    init {
        preferences.activity = activity
        player.setStateListener { state -> onPlayerStateChanged(state) }
        player.setTimeListener { position, shortTime, fullTime, playing, duration ->
            fragment.setPlaybackTime(position, shortTime, fullTime, playing, duration)
        }
        player.setOutputListener { _, shortTime, fullTime -> fragment.updateTotalTime(shortTime, fullTime) }
        // Each frame pushed to the fixtures is drawn again on the map.
        player.setFinishedListener { eventBus.postEvent(EventType.REFRESH_FIXTURE_VIEW) }
    }

    //region Lifecycle
    override fun onStarted() {
        // The fragment starts its presenter on every onStart; the observers of the last start are
        // dropped first so that each one is registered once.
        eventBus.removeObservers(this)
        super.onStarted()
    }

    override fun onProjectLoaded(project: Project) {
        super.onProjectLoaded(project)
        fragment.setNavigationItemChecked(R.id.nav_design)
        fragment.playEntryAnimations()

        // The player follows the fixtures on the map, whoever puts them there.
        eventBus.observeFixtures(this) { components -> setReceivers(components.values) }
        eventBus.setFixtures(project.fixtures)
        eventBus.observeSelection(this) { selection ->
            if (selection.isNotEmpty()) fragment.setSnackbarVisible(false)
        }
        eventBus.observeSeek(this) { time -> player.seek(time) }
        // The colour editor closes once it has saved its colour (or the unchanged one).
        eventBus.observeColour(this) { (_, saved) ->
            if (saved && isColourEditorOpen()) fragment.closeAdvancedColourEditor()
        }

        if (project.zones.isNotEmpty()) {
            fragment.setZones(project.zones, eventBus.currentZone)
            loadScenes(project.zones.indexOf(eventBus.currentZone).coerceAtLeast(0))
        }
    }

    override fun onEvent(event: EventType) {
        super.onEvent(event)
        when (event) {
            EventType.EFFECT_SETTING_CHANGED_SAVED -> onEffectsChanged()
            EventType.TIMELINE_EFFECT_ORDER_CHANGED -> onEffectOrderChanged()
            EventType.SCENE_SETTINGS_CHANGED -> reloadScenes()
            EventType.CURRENT_SCENE_DELETED -> {
                player.reset()
                loadedScene = null
                eventBus.setCurrentScene(null)
                reloadScenes()
            }
            EventType.PLAYBACK_HEAD_GRABBED -> {
                playingBeforeGrab = player.isPlaying()
                player.stop()
            }
            EventType.PLAYBACK_HEAD_RELEASED -> if (playingBeforeGrab) player.play()
            else -> Unit
        }
    }

    override fun onDestroyed() {
        super.onDestroyed()
        // The bus outlives the screen: nothing of a closed screen may hear it any more.
        eventBus.removeObservers(this)
        player.reset()
    }

    fun onDestroyView() {
        player.reset()
        fragment.setSnackbarVisible(false)
    }

    override fun onScreenChanged(screen: Screen) {
        player.reset()
        fragment.displayScreen(screen)
    }
    //endregion

    //region Toolbar
    fun getProjectId(): Long = eventBus.currentProject?.id ?: -1L

    /** Closes the open popups, as any touch on the toolbar does. */
    fun refreshView() {
        hideAllPopups()
    }

    /** Shows the timeline in place of the layer list. */
    fun showFixturePanel() {
        if (!fixturePanelShown) {
            fixturePanelShown = true
            fragment.openSceneSelection()
        }
    }

    /** Shows the layer list and the add buttons again. */
    fun hideFixturePanel() {
        fixturePanelShown = false
        fragment.showMainLayer()
    }
    //endregion

    //region Zones and scenes
    /**
     * Shows the scenes and groups of the zone at [zoneIndex] and makes it the current zone.
     * Another zone, or the same zone of a project loaded again, stops playback and forgets the
     * scene of the last one.
     */
    fun loadScenes(zoneIndex: Int) {
        val zone = eventBus.currentProject?.zones?.getOrNull(zoneIndex) ?: return
        if (zone !== eventBus.currentZone) {
            player.reset()
            loadedScene = null
            selectedGroupIndex = -1
            eventBus.setCurrentScene(null)
            eventBus.setCurrentZone(zone)
        }
        fragment.setZoneIndex(zoneIndex)
        fragment.setGroups(ArrayList(zone.groups))
        reloadScenes()
    }

    /** The scene list of the current zone again, keeping the current scene chosen. */
    private fun reloadScenes() {
        val zone = eventBus.currentZone ?: return
        // A copy: the fragment adds the scenes it creates to its own list.
        val scenes = ArrayList(zone.scenes)
        val current = eventBus.currentScene
        fragment.setScenes(scenes, current)
        if (scenes.isNotEmpty()) {
            selectScene(scenes.indexOfFirst { it.timestamp == current?.timestamp }.coerceAtLeast(0))
        }
    }

    /** Shows the effects of the current zone's scene at [index] and makes it the current scene. */
    fun selectScene(index: Int) {
        val scene = eventBus.currentZone?.scenes?.getOrNull(index) ?: return
        fragment.setSceneIndex(index)
        // The spinner reports the same scene again after each rebinding; it stays as it is.
        if (scene === loadedScene && scene === eventBus.currentScene) return
        player.reset()
        eventBus.setCurrentScene(scene)
        loadEffects(scene)
    }

    /**
     * Adds a scene to the current zone, named with [number], and returns it; null when there is
     * no zone or the database refuses it.
     */
    fun createScene(number: Int): Schedule? {
        val project = eventBus.currentProject ?: return null
        val zone = eventBus.currentZone ?: return null
        return try {
            projectRepository.addScene(project, zone, context.getString(R.string.design_screen_initial_scene_name, number))
        } catch (error: Throwable) {
            displayError(R.string.design_screen_error_title, R.string.design_screen_error_create_scene, error)
            null
        }
    }
    //endregion

    //region Effects
    private fun loadEffects(scene: Schedule) {
        loadedScene = scene
        effects = ArrayList(scene.getEvents())
        fragment.setEffects(effects)
        fragment.setTimelineEnabled(effects.isNotEmpty())
        val edited = editedEffect
        if (edited != null && effects.contains(edited)) player.setEffect(edited) else player.setEffects(effects)
    }

    /** Opens the settings of the effect at [position] of the layer list. */
    fun confirmSelectEffect(position: Int) {
        effects.getOrNull(position)?.let { editEffect(it) }
    }

    /**
     * Opens the settings of [effect]: its timeline becomes the edited one, its fixtures the
     * selection, and the player plays it alone. An effect just added from the effect selection
     * ([fromSelection]) closes the selection first.
     */
    private fun editEffect(effect: BaseEffect, fromSelection: Boolean = false) {
        val timeline = eventBus.currentScene?.getTimelineContaining(effect.id) ?: return
        hideAllPopups()
        awaitingNewEffect = false
        editedEffect = effect
        eventBus.replaceEffects(timeline)
        eventBus.setCurrentLevel(effect.level)
        eventBus.setSelectedFixtures(eventBus.getComponents().values.filter { effect.fixtures.contains(it.fixture) })
        player.reset()
        player.setEffect(effect)
        fragment.selectEffect(effects.indexOf(effect))
        if (fromSelection) fragment.closeEffectContainer()
        fragment.openEffectSettings(timeline.id, effect.id, effect.name)
        fragment.setSnackbarVisible(effect.fixtures.isEmpty())
    }

    private fun isColourEditorOpen(): Boolean =
        activity.supportFragmentManager.findFragmentByTag("AdvancedColourEditorFragment") != null

    /** Back on the effect settings closes them, as Cancel does; their popups close first. */
    fun isEffectSettingsVisible(): Boolean {
        hideAllPopups()
        return false
    }

    /** The effect settings have closed: the scene's effects are shown as they are now. */
    fun resetSettings() {
        editedEffect = null
        eventBus.currentScene?.let { loadEffects(it) }
    }

    /** After the effect settings: the whole scene plays again from its start. */
    fun stopEditor() {
        editedEffect = null
        player.reset()
        player.setEffects(effects)
        fragment.selectEffect(-1)
        fragment.setSnackbarVisible(false)
    }

    /** The add button: the effect selection opens, with a warning while no fixture is selected. */
    fun resetView() {
        refreshView()
        if (eventBus.currentScene == null) return
        awaitingNewEffect = true
        fragment.setSnackbarVisible(eventBus.selectedFixtures.isEmpty())
        fragment.openEffectSelection()
    }

    /**
     * An effect was saved. One that the list does not hold yet was just added: the list is loaded
     * again, and the settings of one added from the effect selection open. Otherwise the player
     * takes the new times and settings.
     */
    private fun onEffectsChanged() {
        val scene = eventBus.currentScene ?: return
        val added = eventBus.currentEffects.firstOrNull { effect ->
            effects.none { it.id == effect.id } && scene.getTimelineContaining(effect.id) != null
        }
        if (added != null) {
            loadEffects(scene)
            if (awaitingNewEffect) editEffect(added, fromSelection = true)
        } else {
            player.refreshOutputs()
            player.applyIfIdle()
        }
    }

    /** The timeline reordered the shared effect list; the layer list and the player follow. */
    private fun onEffectOrderChanged() {
        fragment.setEffects(effects, setTimeline = false)
        if (editedEffect == null) player.setEffects(effects)
    }

    /**
     * A drag in the layer list put [effect] at [position] of [effectList]; it takes the level
     * between its new neighbours.
     */
    fun moveEffectToPosition(effect: BaseEffect, effectList: List<BaseEffect>, position: Int) {
        val project = eventBus.currentProject ?: return
        if (projectRepository.moveEffect(project, effect, effectList, position)) {
            fragment.setTimelineEffects(effects)
            if (editedEffect == null) player.setEffects(effects)
        } else {
            eventBus.currentScene?.let { loadEffects(it) }
        }
    }

    /** Removes the effect at [position] of the layer list from the scene. */
    fun deleteEffect(position: Int) {
        val project = eventBus.currentProject ?: return
        val scene = eventBus.currentScene ?: return
        val effect = effects.getOrNull(position) ?: return
        if (projectRepository.removeEffectFromScene(project, scene, effect)) {
            player.reset()
            loadEffects(scene)
        } else {
            displayError(R.string.design_screen_error_title, R.string.design_screen_error_delete_effect)
        }
    }

    fun renameEffect(effect: BaseEffect, name: String, index: Int) {
        val project = eventBus.currentProject ?: return
        if (projectRepository.renameEffect(project, effect, name)) {
            fragment.notifyEffectChanged(index)
            fragment.setTimelineEffects(effects)
        } else {
            displayError(R.string.design_screen_error_title, R.string.design_screen_error_rename)
        }
    }
    //endregion

    //region Fixture groups
    /** Makes a group of the selected fixtures, named with [number]. */
    fun createGroup(number: Int) {
        val project = eventBus.currentProject ?: return
        val zone = eventBus.currentZone ?: return
        val selection = eventBus.selectedFixtures
        if (selection.isEmpty()) {
            fragment.showNoGroupWarning()
            return
        }
        projectRepository.createGroup(project, zone, number, HashSet(selection))
        selectedGroupIndex = zone.groups.lastIndex
        fragment.setGroups(ArrayList(zone.groups))
        fragment.setSelectedGroup(selectedGroupIndex)
    }

    /** Chooses the group at [index]: its fixtures become the selection. */
    fun updateGroup(index: Int) {
        val group = groupAt(index) ?: return
        selectedGroupIndex = index
        eventBus.setSelectedFixtures(componentsOf(group))
        fragment.setSelectedGroup(index)
    }

    /** Adds the selected fixtures to the group at [index]. */
    fun mergeGroupFixtures(index: Int) {
        val project = eventBus.currentProject ?: return
        val group = groupAt(index) ?: return
        val selection = eventBus.selectedFixtures
        if (selection.isEmpty()) {
            fragment.showNoGroupWarning()
            return
        }
        val fixtures = ArrayList(group.fixtures)
        selection.forEach { component -> if (!fixtures.contains(component.fixture)) fixtures.add(component.fixture) }
        if (projectRepository.setGroupFixtures(project.id, group, fixtures)) {
            selectedGroupIndex = index
            fragment.setSelectedGroup(index)
        } else {
            displayError(R.string.design_screen_error_title, R.string.design_screen_error_group)
        }
    }

    fun renameGroup(group: FixtureGroup, name: String, index: Int) {
        val project = eventBus.currentProject ?: return
        val zone = eventBus.currentZone ?: return
        if (projectRepository.renameGroup(project, group, name)) {
            fragment.setGroups(ArrayList(zone.groups))
            fragment.setSelectedGroup(selectedGroupIndex)
        } else {
            displayError(R.string.design_screen_error_title, R.string.design_screen_error_rename)
        }
    }

    fun deleteGroup(index: Int) {
        val project = eventBus.currentProject ?: return
        val zone = eventBus.currentZone ?: return
        val group = groupAt(index) ?: return
        if (projectRepository.removeGroup(project, zone, group)) {
            selectedGroupIndex = -1
            fragment.setGroups(ArrayList(zone.groups))
        } else {
            displayError(R.string.design_screen_error_title, R.string.design_screen_error_group)
        }
    }

    private fun groupAt(index: Int): FixtureGroup? = eventBus.currentZone?.groups?.getOrNull(index)

    private fun componentsOf(group: FixtureGroup): List<FixtureComponent> =
        eventBus.getComponents().values.filter { group.fixtures.contains(it.fixture) }
    //endregion

    //region Playback
    /** The play button: plays or stops the scene where it is. */
    fun toggleEffectMode() {
        refreshView()
        if (player.isPlaying()) player.stop() else player.play()
    }

    /** The rewind button: stops and goes back to the start. */
    fun stopPlayback() {
        player.reset()
    }

    private fun onPlayerStateChanged(state: EffectPlayer.PlayerState) {
        onPlaybackStateChanged(state)
        val playing = state == EffectPlayer.PlayerState.PLAYING
        fragment.setPlayIcon(playing)
        // Effects keep still on the timeline while the scene plays.
        fragment.setBlockMovement(!playing)
    }

    /** Each fixture on the map gets its colours both on the screen and on the device. */
    private fun setReceivers(components: Collection<FixtureComponent>) {
        player.setFixtureReceivers(components.associate { it.fixture to FixtureDrawer(it, resourceProvider) })
        player.refreshOutputs()
        player.applyIfIdle()
    }
    //endregion
}

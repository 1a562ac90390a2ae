package app.calendar2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import app.project.Project
import app.project.ShowZoneList
import app.project.Zone
import app.project.ZoneColour
import app.calendar.ProgressMessenger
import app.ui.adapter.FixtureDrawer
import com.gartaro.arcolis.ui.ProjectPresenter
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.AArcolisActivity
import evsalio.EffectEditorState
import evsalio.EffectPlayer
import navigation.Screen
import schedule.Schedule

/**
 * Provides behaviour for the play and write screen.
 *
 * @param view the view bound to this presenter.
 * @param activity the activity the preferences are bound to.
 */
class PlayWritePresenter(
    view: PlayWriteScreenFragment,
    activity: AArcolisActivity) :
    ProjectPresenter<PlayWriteScreenFragment>(view) {

    /**
     * Represents the state of the calendar panels.
     *
     * @property expanded indicates whether the calendar is expanded.
     */
    internal enum class PanelState(val expanded: Boolean) {
        /**
         * The expanded flag changes when the animation starts, not when it ends. OPENING already
         * reports true, so the view can lay out for the expanded panel while it moves.
         */
        CLOSING(false),
        CLOSED(false),
        OPENING(true),
        OPEN(true),
    }

    private var animationProgress: Float
    private var panelState: PanelState
    private var pendingSceneIndex: Int
    private var runningAnimator: Animator? = null
    private var zoneIndex: Int = 0

    // Plays the scene groups shown in the zones.
    private val sceneGrid: EffectPlayer

    /**
     * Work posted here always runs on the main thread, where the view is updated.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * This is read once from resources and kept as a Long to match ValueAnimator.duration.
     */
    private val animationDurationMillis = run {
        context.resources.getInteger(R.integer.calendar_view_open_close_animation_duration_millis).toLong()
    }

    /**
     * Set up the scene grid and bind the preferences to the activity.
     */
    init {
        // The grid is built from the preferences before they are bound to the activity at the end
        // of init.
        sceneGrid = EffectPlayer(preferences)
        // State changes from the grid are passed on to onPlaybackStateChanged. When a group
        // finishes, a fixture view refresh is requested.
        sceneGrid.setStateListener { sceneState -> onPlaybackStateChanged(sceneState) }
        sceneGrid.setFinishedListener { requestFixtureViewRefresh() }
        animationProgress = 0.0f
        panelState = PanelState.CLOSED
        // -1 means no zone switch is pending from a scroll.
        pendingSceneIndex = -1
        preferences.activity = activity
    }

    /**
     * Verify all scenes and write the show if they are supported.
     */
    fun startVerifyAllScenes() {
        startWriteProgress()
        // Posting lets the current main-thread pass finish, so the progress dialog set up just
        // above is shown before verification begins. verifyShow then runs on the main looper.
        mainHandler.postDelayed({ verifyShow(true) }, 10)
    }

    /**
     * Verify the enabled scenes and write the show if they are supported.
     */
    fun startWriteShow() {
        startWriteProgress()
        mainHandler.postDelayed({ verifyShow(false) }, 10)
    }

    /**
     * Remove the write progress dialog and set the application playing state to false.
     */
    private fun clearWriteProgress() {
        view.dismissWriteProgress()
        // The dialog is dismissed and the playing state reset together. Both the error path and
        // the finish path of writeShow end here.
        isPlaying(false)
    }

    /**
     * Display the write progress dialog and set the application playing state to true.
     */
    private fun startWriteProgress() {
        // The grid and the scene selection are cleared before writing, so no preview keeps playing
        // while the show is written.
        applyZoneScene(null)
        isPlaying(true)
        view.showProgressWithResource(
            title = eventBus.currentProject?.name ?: "",
            progress = -1f,
            messageResId = R.string.play_write_progress_creating_show
        )
    }

    /**
     * Ask the event bus to refresh the fixture view.
     */
    private fun requestFixtureViewRefresh() {
        eventBus.postEvent(EffectEditorState.EventType.REFRESH_FIXTURE_VIEW)
    }

    /**
     * Show the scene of the given zone, or clear the scene grid if none.
     *
     * @param zoneScene the zone and its scene, or null to clear.
     */
    private fun applyZoneScene(zoneScene: Pair<Zone, Schedule>?) {
        if (zoneScene != null) {
            showSceneInZone(zoneScene.first, zoneScene.second, true)
            view.setSceneSelected(zoneScene.first, zoneScene.second, true)
        } else {
            sceneGrid.clearGroups()
            view.resetScenes()
        }
    }

    /**
     * Set the new animation progress and update the view expansion.
     *
     * @param progress the new progress value.
     */
    private fun setAnimationProgress(progress: Float) {
        // The value is kept so that a toggle in mid-animation can reverse from the current
        // position.
        animationProgress = progress
        view.setCalendarExpansion(progress, panelState.expanded)
    }

    /**
     * Set the scene to be displayed in the specified zone.
     *
     * @param zone the zone to which the scene is to be attached.
     * @param scene the scene to be added to or removed from the zone.
     * @param enabled indicates whether the scene is to be added to the zone or removed.
     */
    private fun showSceneInZone(zone: Zone, scene: Schedule, enabled: Boolean) {
        if (enabled) {

            // create the group from the scene properties.
            sceneGrid.addGroup(
                key = scene,
                effects = scene.getEvents(),
                fixtures = zone.fixtures,
                repeats = scene.priority,
                listener = { newScene ->
                    newScene as Schedule
                    view.setSceneSelected(zone, newScene, false)
                    eventBus.currentProject?.findScene(newScene.label)
                        ?.let { existing ->
                            view.setSceneSelected(zone, existing, true)
                            // When a cue stops, the scene is looked up again by its label in the
                            // current project. That copy is then reselected and replayed in the
                            // same zone. If the label is no longer found, the zone is left
                            // deselected.
                            showSceneInZone(zone, existing, true)
                        }
                }
            )

            // Playback restarts after every added group, so a newly shown scene starts at once.
            sceneGrid.play()
        } else {
            // remove the scene from the fixtures in the scene grid.
            sceneGrid.removeGroup(scene)
        }
    }

    /**
     * Write the scenes show to the wireless fixtures.
     *
     * @param showZoneList the list of scenes.
     */
    private fun writeShow(showZoneList: ShowZoneList) {
        // Create the progress messenger object to update the view from the background writing operation.
        val progressMessenger = ProgressMessenger(context) { progress, progressDescription ->
            mainHandler.post {
                // The messenger may report from the writing operation's thread, so each view
                // update is posted to the main looper.
                view.updateWriteProgress(
                    progress = progress,
                    message = progressDescription
                )
            }
        }

        // subscribe to write show progress bar and emit to the calendar view.
        subscribeEmitter(
            emitterFunction = { resourceProvider.writeShow(showZoneList, progressMessenger) },
            onUpdateFunction = { progressUpdate ->
                view.updateWriteProgress(
                    title = eventBus.currentProject?.name ?: "",
                    progress = progressUpdate as? Float
                )
            },
            onErrorFunction = { error ->
                clearWriteProgress()
                view.displayAlertFromResource(
                    R.string.play_write_title_write_show,
                    R.string.play_write_message_unable_to_write_show,
                    error)
            },
            onCompleteFunction = {
                clearWriteProgress()
                view.displayAlertFromResource(
                    R.string.play_write_title_write_show_success,
                    R.string.play_write_message_write_show_complete)
            })
    }

    /**
     * Verify that the scenes on the calendar can be shown on the current fixtures. If all verified then write scenes to wireless fixtures.
     *
     * @param verifyAllScenes true to include every scene, false to include only the enabled scenes.
     */
    private fun verifyShow(verifyAllScenes: Boolean) {
        // verify and if possible write the show to the wireless fixtures.
        if (resourceProvider.isConnected()) {
            // If no project is current, nothing further is shown or dismissed here.
            eventBus.currentProject?.let { project ->

                // set up the show zone list from the current calendars and their schedules.
                val showZoneList = ShowZoneList()
                project.zones.forEach { zone ->
                    val showZone = showZoneList.addZone(zone)
                    zone.scenes.forEach { scene ->
                        if (verifyAllScenes || scene.enabled) {
                            // When verifyAllScenes is false, only enabled scenes go into the show.
                            // A zone with none left can then be dropped as the empty last zone.
                            showZone.addSceneFor(scene)
                        }
                    }
                    // remove the empty last zone.
                    showZoneList.removeEmptyLastZone()
                }

                // show the progress panel while verifying the show.
                view.showProgressWithResource(
                    title = project.name,
                    progress = -1f,
                    messageResId = R.string.play_write_progress_verifying_show
                )
                runSingle(
                    emitterFunction = { resourceProvider.verifyShowScenes(showZoneList) },
                    onSuccessFunction = { unsupportedScenes ->
                        if ((unsupportedScenes as List<*>?).isNullOrEmpty()) {
                            // write the show if show can be set.
                            showSceneNames(showZoneList)
                            // The write starts only when the verifier returns null or an empty
                            // list.
                            writeShow(showZoneList)
                        } else {
                            // show information dialog without writing show.
                            clearWriteProgress()
                            view.displayAlertFromString(
                                R.string.play_write_title_verification_failed,
                                StringBuilder().apply {
                                    append(context.getString(R.string.play_write_message_unsupported_show))
                                    append('\n')
                                    // The message is the header and then one scene per line. For
                                    // example, scenes "A" and "B" give "header\nA\nB\n".
                                    unsupportedScenes.forEach { scene ->
                                        append(scene)
                                        append('\n')
                                    }
                                }.toString()
                            )
                        }
                    },
                    onErrorFunction = { exception ->
                        clearWriteProgress()
                        view.displayAlertFromResource(
                            R.string.play_write_title_verify_show,
                            R.string.play_write_unable_to_verify_show,
                            exception
                        )
                    })
            }
        } else {
            // warn that the wireless fixtures are not connected..
            clearWriteProgress()
            view.displayAlertFromResource(
                R.string.play_write_title_write_show,
                R.string.play_write_message_not_connected)
        }
    }

    /**
     * Pass the names of the zones in the show to the progress view.
     *
     * @param showZoneList the show whose zones are to be listed.
     */
    private fun showSceneNames(showZoneList: ShowZoneList) {
        val names = ArrayList<ZoneColour>(showZoneList.showZoneList.size)
        for (zone in showZoneList.showZoneList) {
            // The colour of each zone is passed as its name, one entry per show zone, in show
            // order.
            names.add(zone.arcolisZone.colour)
        }
        view.updateWriteProgress(zoneColours = names)
    }

    /**
     * Slide both side tabs out, or drag them back to their start position.
     *
     * @param isOpen true to slide the tabs out.
     */
    private fun setPanelOpen(isOpen: Boolean = false) {
        // Opening slides both tabs fully out. Closing drags both to progress 0.
        if (isOpen) {
            view.slideLeftTabOut()
            view.slideRightTabOut()
        } else {
            view.dragLeftTab(0f)
            view.dragRightTab(0f)
        }
    }

    /**
     * Select the zone at the given index and show it with its neighbours.
     *
     * @param index the index of the zone in the project.
     * @param zone the zone to be selected.
     */
    fun onZoneSelected(index: Int, zone: Zone) {
        // With the default false, both tabs are dragged back to their start position before the
        // new zone is shown.
        setPanelOpen()
        zoneIndex = index
        eventBus.setCurrentZone(zone)
        // A current project must be loaded, or this throws.
        val zones = eventBus.currentProject!!.zones
        // Neighbours are null at the ends. With 3 zones, index 0 gives (null, zone, zones[1]) and
        // index 2 gives (zones[1], zone, null).
        view.updateZoneIndicators(
            if (index > 0) zones[index - 1] else null,
            zone,
            if (index < zones.size - 1) zones[index + 1] else null)
    }

    /**
     * Start the animation to open/close the calendar panel.
     */
    fun togglePanel() {
        when (panelState) {
            PanelState.CLOSING -> {
                // Cancel must run before animatePanel, because a cancelled ValueAnimator still
                // calls onAnimationEnd, and that listener sets panelState to the old end state
                // (OPEN here); the new call then sets CLOSING again.
                runningAnimator?.cancel()
                // The reverse run starts from the stored progress rather than 0f, so the panel
                // turns round where it is instead of jumping. For example, cancelling at 0.4 while
                // closing opens from 0.4 up to 1.
                animatePanel(PanelState.OPENING, animationProgress, 1f, PanelState.OPEN)
            }
            PanelState.CLOSED -> animatePanel(PanelState.OPENING, 0f, 1f, PanelState.OPEN)
            PanelState.OPENING -> {
                runningAnimator?.cancel()
                animatePanel(PanelState.CLOSING, animationProgress, 0f, PanelState.CLOSED)
            }
            PanelState.OPEN -> animatePanel(PanelState.CLOSING, 1f, 0f, PanelState.CLOSED)
        }
    }

    /**
     * Define the animation to update the state of the calendar panel.
     *
     * @param startState the initial panel state while the animation is in progress.
     * @param begin the initial animation progress.
     * @param end the final animation progress.
     * @param endState the final state when the animation has ended.
     */
    private fun animatePanel(startState: PanelState, begin: Float, end: Float, endState: PanelState) {

        // The state is set before start(), because start() with no delay delivers the first value
        // to the update listener at once, and that value is drawn using startState.expanded.
        panelState = startState
        // Define the animation.
        val animator = ValueAnimator.ofFloat(begin, end).apply {
            duration = animationDurationMillis
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    runningAnimator = null
                    // This is the only place a transitional state becomes settled. A cancel also
                    // lands here, so toggles must reassign the state after cancelling.
                    panelState = endState
                }
            })
            addUpdateListener { valueAnimator ->
                setAnimationProgress(valueAnimator.animatedValue as Float)
            }
            start()
        }

        // The animator is stored only after start(), so an end callback from an earlier cancel
        // cannot clear this reference.
        runningAnimator = animator
    }

    /**
     * Store the current editor index.
     *
     * @param index The new most recently selected editor index.
     */
    fun setCurrentIndex(index: Int) {
        eventBus.setYear(index)
    }

    /**
     * Delete the specified scene from the project.
     *
     * @param zone the zone from which the scene is to be deleted.
     * @param scene the scene to be deleted.
     * @param deleteConfirmed true to confirm that the scene is to be deleted.
     */
    fun deleteScene(
        zone: Zone,
        scene: Schedule,
        deleteConfirmed: Boolean = false) {

        // stop the scene from showing.
        showSceneInZone(zone, scene, false)

        // deselect the scene.
        view.setSceneSelected(zone, scene, false)

        // The first call, without confirmation, only stops and deselects the scene and asks the
        // user. The positive action calls back with true, which repeats the stop and deselect and
        // then deletes.
        if (deleteConfirmed) {
            runSingle(
                emitterFunction = {
                    projectRepository.deleteScene(eventBus.currentProject!!, scene)
                },
                onSuccessFunction = {
                    view.refreshScene(zone, scene)
                },
                onErrorFunction = { exception ->
                    displayError(
                        R.string.error_title_unable_to_delete_scene,
                        R.string.error_message_unable_to_delete_scene,
                        exception)
                })
        } else {
            view.displayResourceConfirmationDialog(
                titleRes = R.string.delete_scene_dialog_title,
                messageRes = R.string.delete_scene_dialog_message,
                positiveRes = R.string.delete_scene_positive,
                positiveFunction = {
                    deleteScene(zone, scene, true)
                },
                negativeRes = R.string.delete_scene_negative)
        }
    }

    /**
     * Assign the specified scene to the zone.
     *
     * @param zone the zone containing the scene.
     * @param scene the scene to be assigned to the zone.
     */
    fun assignScene(zone: Zone, scene: Schedule) {
        // assign the zone and the scene to the event bus.
        eventBus.setCurrentZone(zone)
        eventBus.setCurrentScene(scene)
        view.showSceneSettings()
    }

    /**
     * Calculate how to respond to a scroll by the end user.
     *
     * @param distance the amount to drag the side panels.
     */
    fun onScroll(distance: Float) {
        when {
            distance > 0f -> {
                // A positive distance pulls the left tab towards the previous zone. This only
                // counts when such a zone exists and the view accepts the drag.
                if (zoneIndex > 0 && view.dragLeftTab(distance)) {
                    pendingSceneIndex = zoneIndex - 1
                } else {
                    // -1 means no zone change is pending when the scroll ends.
                    pendingSceneIndex = -1
                }
            }
            distance < 0f -> {
                // A negative distance pulls the right tab. Its magnitude is passed as a positive
                // value and the next zone is checked against the zone count.
                if (
                    zoneIndex < eventBus.currentProject!!.zones.size - 1 &&
                    view.dragRightTab(-distance)) {
                    pendingSceneIndex = zoneIndex + 1
                } else {
                    pendingSceneIndex = -1
                }
            }
            else -> {
                // A zero distance puts the tabs back out and cancels any pending change.
                setPanelOpen(true)
                pendingSceneIndex = -1
            }
        }
    }

    /**
     * Respond to the end of a scroll action.
     *
     */
    fun onScrollEnd() {
        // The tabs always slide back out when a scroll ends, whether or not the zone changes.
        setPanelOpen(true)

        // since the scroll has ended set the new zone if the user has scrolled.
        if (pendingSceneIndex >= 0) {
            // pendingSceneIndex is not reset here. It is overwritten by the next onScroll.
            view.selectZone(pendingSceneIndex)
        }
    }

    /**
     * Set the scene as having been selected.
     *
     * @param zone the zone to which the scene is to be attached.
     * @param scene the scene to be added to the zone.
     * @param isSelected true to show this scene on the grid.
     */
    fun showScene(zone: Zone, scene: Schedule, isSelected: Boolean) {
        showSceneInZone(zone, scene, isSelected)
    }

    /**
     * Update all the scenes that are in the list.
     *
     * @param zone the zone that contains all the scenes to be updated.
     * @param sceneList the list of scenes to be updated.
     * @param isLive the new write (enabled) state of the scenes.
     */
    fun updateScenes(
        zone: Zone,
        sceneList: List<Schedule>,
        isLive: Boolean) {

        // All scene updates share this key, so they are run through the serialised path together
        // rather than each on its own.
        runSerialisedSingleWithDisposable(
            queryValue = "UpdateSceneWrite",
            emitterFunction = {
                // One scene at a time, each with its own jump label, which updateScenes writes too.
                sceneList.map { scene ->
                    projectRepository.updateScenes(eventBus.currentProject!!, listOf(scene), settings = scene.label, enabledState = isLive)
                }.all { it }
            },
            onSuccessFunction = {
                view.setScenesForZone(
                    zone = zone,
                    sceneList = sceneList)
            },
            onErrorFunction = { exception ->
                displayError(
                    R.string.error_title_unable_to_update_scene,
                    R.string.error_message_unable_to_update_scene,
                    exception)
            }
        )
    }

    /**
     * Reset the scene grid.
     */
    fun cancelWrite() {
        // Only the grid is reset. No write started by writeShow is stopped here.
        sceneGrid.reset()
    }

    override fun onProjectLoaded(project: Project) {
        view.setScreenTitle(project.name)
        view.setNavigationItemChecked(R.id.nav_play_write)
        view.populateZones(project.zones)

        // set up the fixtures that will be used during this editing session.
        eventBus.setFixtures(project.fixtures)

        // scan for changes to the event bus fixture map.
        eventBus.observeFixtures(this, true) {
            // Each change to the fixture map is converted and added to the scene grid.
            sceneGrid.setFixtureReceivers(it.values.associate { component ->
                component.fixture to FixtureDrawer(component, resourceProvider) })
        }

        // The listener is registered with this presenter as owner.
        eventBus.observeSceneTriggers(
            owner = this) {
            // Each notification either shows the given zone's scene or, when null, clears the grid
            // and the selection.
            applyZoneScene(it)
        }
    }

    override fun onScreenChanged(screen: Screen) {
        // A screen picked in the drawer takes the place of this one.
        view.displayScreen(screen)
    }

    override fun onEvent(event: EffectEditorState.EventType) {
        // The base handling runs first, before this screen's own refresh.
        super.onEvent(event)
        when (event) {
            // Both a current zone and a current scene must be set, for example by assignScene, or
            // this throws.
            EffectEditorState.EventType.SCENE_SETTINGS_CHANGED ->
                view.setScenesForZone(eventBus.currentZone!!, listOf(eventBus.currentScene!!))
            else -> {}
        }
    }

    companion object
}

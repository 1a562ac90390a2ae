package app.dialog

import evsalio.EffectEditorState
import evsalio.EffectEditorState.AddFixtureOption
import app.project.Project
import app.project.Zone
import app.ui.adapter.EditorPresenter
import com.gartaro.arcolis.R
import fixture.FixtureComponent
import fixture.TouchMode
import fixture.select
import fixture.selectAll
import lighting.colour.Color2
import lighting.ssl.SslLibrary

/**
 * Main presenter for the [FixtureScreenFragment]. Main responsibilities
 * include loading project data and replying to user interactions.
 *
 * @param view passed on to the parent class.
 */
class FixturePresenter(view: FixtureScreenFragment) : EditorPresenter(view) {

    /**
     * Called with the current project to set up the fixture screen.
     *
     * @param project the current project.
     */
    override fun onProjectLoaded(project: Project) {
        super.onProjectLoaded(project)
        val fragment = view as FixtureScreenFragment
        fragment.setTitle(project.name)
        fragment.setNavigationItemChecked(R.id.nav_fixtures)
        fragment.playEntryAnimations()
        // With no selected zone the first project zone is used, so this expects the project to
        // have at least one zone.
        val zone = eventBus.currentZone ?: project.zones[0]
        fragment.setZones(project.zones, zone)
        eventBus.setTouchMode(TouchMode.SELECT_HYBRID)
        eventBus.setFixtures(project.fixtures)
        // The hint keeps showing until the "pan_zoom_used" preference is true.
        if (!licenseManager.getBoolean("pan_zoom_used")) {
            fragment.showToastFromResource(R.string.message_two_finger_drag)
        }
        // Listen for changes of the selected components and of the selected zone
        eventBus.observeSelection(this) { selectedFixtureComponentSet ->
            updateSelectionState(selectedFixtureComponentSet)
        }
        // The observed zone is asserted non-null, so posting a null selected zone throws here.
        eventBus.observeZone(this) { selectedZone ->
            selectZone(selectedZone!!)
        }
    }

    private fun updateSelectionState(selected: HashSet<FixtureComponent>) {
        applySelectionToComponents(selected)
        (view as FixtureScreenFragment).setSettingsVisible(!selected.isEmpty())
    }

    private fun selectZone(zone: Zone) {
        hideAllPopups()
        (view as FixtureScreenFragment).applyZoneColor(zone)
    }

    /**
     * Colour in the selected components and blank out all others.
     *
     * @param selected collection of components to be shown as selected.
     */

    private fun applySelectionToComponents(selected: HashSet<FixtureComponent>) {
        // Every known component is visited, not only the selected ones, so anything left out of
        // the selection is blanked.
        for (component in eventBus.getComponents().values) {
            val colours: Array<Color2?>
            if (selected.contains(component)) {
                colours = component.createColors()
            } else {
                colours = component.createBlankColors()
            }
            // The same colours go to the component and to the fixture output, so the screen and
            // the output stay in step.
            component.setColors(colours)
            val fixture = component.fixture
            resourceProvider.sendFixtureData(fixture, colours as Array<Color2>)
        }
    }

    /**
     * Called whenever an update happens to the current effect.
     *
     * @param eventType information about what has changed.
     */
    override fun onEvent(eventType: EffectEditorState.EventType) {
        super.onEvent(eventType)
        when (eventType) {
            EffectEditorState.EventType.HIDE_FIXTURE_SETTINGS_IF_FULLSCREEN -> {
                (view as FixtureScreenFragment).hideFixtureSettings()
            }
            // An opened device gets the current selection colours again, matching the output to
            // what is on screen.
            EffectEditorState.EventType.XHL_DEVICE_OPENED -> applySelectionToComponents(eventBus.selectedFixtures)
            else -> {
            }
        }
    }

    /**
     * Called when a zone in the drop down view has been long-tapped to edit its name.
     *
     * @param index position of the zone in the project.
     */

    fun selectFixtureAt(index: Int) {
        val fragment = view as FixtureScreenFragment
        // index must be a valid position in the project zone list.
        val project = eventBus.currentProject!!
        val zone = project.zones[index]
        fragment.showEditZoneNameDialog(zone)
    }

    /**
     * Called when a zone in the drop down's options menu has been clicked for deletion.
     *
     * @param zoneIndex position of the zone in the project.
     */

    fun deleteZone(zoneIndex: Int) {
        hideAllPopups()
        // The zone is removed only on the positive button; afterwards the first zone is selected
        // and the list and fixture view are refreshed.
        view.displayResourceConfirmationDialog(
                R.string.fixture_screen_delete_zone_dialog_title,
                R.string.fixture_screen_delete_zone_dialog_message,
                positiveRes = R.string.fixture_delete_positive,
                positiveFunction = {
                    runSynchronously {
                        val agent = projectRepository
                        val project = eventBus.currentProject!!
                        agent.removeZone(project, zoneIndex)
                    }
                    selectZone(0)
                    (view as FixtureScreenFragment).notifyZoneListChanged()
                    eventBus.postEvent(EffectEditorState.EventType.REFRESH_FIXTURE_VIEW)
                },
                negativeRes = R.string.fixture_delete_negative)
    }

    /**
     * Called when the name of an existing zone has been confirmed.
     *
     * @param name the new set name of the zone.
     */

    fun renameZone(zone: Zone, name: String) {
        // The rename runs asynchronously; the zone list is refreshed in the second callback, and
        // the last callback does nothing.
        runDatabaseFunctionAsync(emitterFunction = {
            val agent = projectRepository
            val project = eventBus.currentProject!!
            agent.renameZone(project, zone, name)
        }, onSuccessFunction = {
            (view as FixtureScreenFragment).notifyZoneListChanged()
        }, onErrorFunction = {
        })
    }

    /**
     * Called when a new single colour fixture has been confirmed.
     */

    fun createSingleColourFixture() {
        hideAllPopups()
        startFixtureCreation(AddFixtureOption.SINGLE_COLOUR)
    }

    /**
     * Called when a new custom single colour fixture has been confirmed.
     */

    fun createSingleCustomFixture() {
        hideAllPopups()
        startFixtureCreation(AddFixtureOption.SINGLE_CUSTOM)
    }

    /**
     * Called when a new matrix has been confirmed.
     */

    fun createMatrixFixture() {
        hideAllPopups()
        startFixtureCreation(AddFixtureOption.MATRIX)
    }

    /**
     * Called when a new single mono fixture has been confirmed.
     */

    fun createSingleMonoFixture() {
        hideAllPopups()
        startFixtureCreation(AddFixtureOption.SINGLE_MONO)
    }

    /**
     * Called when a new strip fixture has been confirmed.
     */

    fun createStripFixture() {
        hideAllPopups()
        startFixtureCreation(AddFixtureOption.STRIP)
    }

    /**
     * Called when a new zone has been confirmed.
     */

    fun assignZone() {
        hideAllPopups()
        val project = eventBus.currentProject!!
        //Create blank zone at the end
        val blankZoneAdded = runSynchronously {
            val agent = projectRepository
            // Inserting at index zones.size appends the new zone after every existing one.
            agent.addZone(project, project.zones.size)
        } == true
        if (blankZoneAdded) {
            //move selected fixtures into the new zone
            val newZoneFixtures = ArrayList<FixtureComponent>()
            val zone = eventBus.currentZone
            // Components are moved only when the selected zone is visible and something is
            // selected; otherwise the new zone stays empty.
            if (zone != null && zone.isVisible && !eventBus.selectedFixtures.isEmpty()) {
                for (component in eventBus.selectedFixtures) {
                    // Components whose fixture cannot change zone stay where they are and are not
                    // reselected.
                    if (component.fixture.canMoveToZone()) {
                        newZoneFixtures.select(component)
                    }
                }
                runSynchronously {
                    val agent = projectRepository
                    val currentProject = eventBus.currentProject!!
                    // project.zones.last() is the zone just appended above; the moved components
                    // are re-read from the current project.
                    agent.moveFixturesToZone(currentProject, newZoneFixtures, project.zones.last())
                }
            }
            // The new zone was appended, so it is last; select it and reselect the moved
            // components after the zone switch.
            val zoneIndex = project.zones.lastIndex
            selectZone(zoneIndex)
            eventBus.selectedFixtures.selectAll(newZoneFixtures)
            (view as FixtureScreenFragment).selectZone(zoneIndex)
        }
    }

    fun resetView() {
        hideAllPopups()
        (view as FixtureScreenFragment).showFixtureSettings()
    }

    fun refreshPresenter() {
        hideAllPopups()
    }

    /**
     * Callback to do something with the data collected when creating a fixture.
     */

    inner class CreateFixtureListener : FixtureDetailsConsumer {

        override fun onDetailsReady(initialFixtureDetails: FixtureDetails) {
            createFixture(initialFixtureDetails)
        }
    }

    /**
     * Callback to open the add fixture dialog window with a specific SSL library.
     */

    inner class CustomProfileListener : ProfileConsumer {

        override fun onProfileSelected(profile: SslLibrary) {
            val fragment = view as FixtureScreenFragment
            fragment.openAddFixture(AddFixtureOption.SINGLE_CUSTOM, CreateFixtureListener(), profile)
        }
    }

    /**
     * Create a fixture in the view.
     *
     * @param details information about the new fixture.
     */

    private fun createFixture(details: FixtureDetails) {
        // Any Throwable from the command is shown as an error dialog instead of propagating.
        try {
            runSynchronously {
                val agent = projectRepository
                val project = eventBus.currentProject!!
                // The selected zone may be null and is passed on as is.
                agent.createFixtures(project, eventBus.currentZone, details, {
                    newFixtureList -> eventBus.addFixtures(newFixtureList)
                })
            }
        }catch (error : Throwable) {
            displayError(R.string.error_title_unable_to_create_fixture, R.string.error_message_unable_to_create_fixture, error)
        }
    }

    /**
     * Start the process of adding a new fixture.
     *
     * @param option if the fixture is a single fixture or a matrix.
     */

    private fun startFixtureCreation(option: AddFixtureOption) {
        // Without a loaded project the request is ignored.
        if (eventBus.currentProject != null) {
            (view as FixtureScreenFragment).hideKeyboard()
            // Custom fixtures first need a profile; CustomProfileListener then opens the add
            // dialog with the chosen library.
            if (option == AddFixtureOption.SINGLE_CUSTOM) {
                (view as FixtureScreenFragment).openProfile(CustomProfileListener())
            } else {
                (view as FixtureScreenFragment).openAddFixture(option, CreateFixtureListener())
            }
        }
    }
}

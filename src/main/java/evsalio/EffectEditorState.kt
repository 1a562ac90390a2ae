package evsalio

import android.graphics.Point
import app.project.Fixture
import app.project.FixtureEffects
import app.project.Project
import app.project.Zone
import colour.Color2
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import com.gartaro.mobileappkit.cloud.model.User
import effect.BaseEffect
import fixture.FixtureComponent
import fixture.TouchMode
import schedule.CalendarTrigger
import schedule.Schedule
import tracking.TrackingEvent

/**
 * What the screens share while a project is edited: the open project, zone, scene and calendar
 * trigger, the fixtures on the map and the selected ones, the effects being edited, the touch
 * mode, the signed-in user, and the events one screen sends to the others.
 *
 * Observers are registered with an owner, usually a presenter; removeObservers(owner) drops all of
 * an owner's observers at once. Observers run on the thread that makes the change. An observer
 * registered with notifyNow = true is also called at once with the current value.
 */
class EffectEditorState {

    /** What a screen asks the others to do. */
    enum class EventType {
        HIDE_ALL_POP_UPS,
        REFRESH_FIXTURE_VIEW,
        HIDE_FIXTURE_SETTINGS_IF_FULLSCREEN,
        XHL_DEVICE_OPENED,
        PATCHING_CHANGED,
        SELECT_ALL,
        ZOOM_TO_FIT,
        ALIGN_HORIZONTALLY,
        ALIGN_VERTICALLY,
        ARRANGE_CIRCLE,
        ARRANGE_HORIZONTAL_LINE,
        ARRANGE_VERTICAL_LINE,
        ARRANGE_SPIRAL,
        SCENE_SETTINGS_CHANGED,
        CURRENT_SCENE_DELETED,
        STARRED_EFFECTS_UPDATED,
        EASTER_EGGS_ACTIVATED,
        EFFECT_SETTING_CHANGED_SAVED,
        TIMELINE_EFFECT_ORDER_CHANGED,
        UNSELECT_ALL_EFFECTS,
        PLAYBACK_HEAD_GRABBED,
        PLAYBACK_HEAD_RELEASED
    }

    /** What the tips overlay is asked to do. */
    enum class TipAction {
        SHOW_ALL_UNSELECTED_TIPS,
        CLOSE_CURRENT_TIPS,
        HIDE_ALL_TIPS
    }

    /**
     * The kinds of fixture the Fixtures screen adds. The ordinal travels in the add-fixture
     * dialog's arguments, so the order must stay.
     */
    enum class AddFixtureOption {
        SINGLE_MONO,
        SINGLE_COLOUR,
        SINGLE_CUSTOM,
        STRIP,
        MATRIX
    }

    /** The observers of one kind of change, by owner. */
    private class Observers<T> {
        private val byOwner = LinkedHashMap<Any, ArrayList<(T) -> Unit>>()

        fun add(owner: Any, observer: (T) -> Unit) {
            byOwner.getOrPut(owner) { ArrayList() }.add(observer)
        }

        fun remove(owner: Any) {
            byOwner.remove(owner)
        }

        fun clear() {
            byOwner.clear()
        }

        fun notify(value: T) {
            // A copy, so an observer may add or remove observers while it runs.
            for (observer in byOwner.values.flatten()) {
                observer(value)
            }
        }
    }

    private val projectObservers = Observers<Project?>()
    private val zoneObservers = Observers<Zone?>()
    private val fixtureObservers = Observers<LinkedHashMap<Long, FixtureComponent>>()
    private val selectionObservers = Observers<HashSet<FixtureComponent>>()
    private val touchModeObservers = Observers<TouchMode>()
    private val eventObservers = Observers<EventType>()
    private val tipActionObservers = Observers<TipAction>()
    private val tipObservers = Observers<Pair<TrackingEvent, Point>?>()
    private val userObservers = Observers<User?>()
    private val yearObservers = Observers<Int>()
    private val keepScreenOnObservers = Observers<Boolean>()
    private val sceneTriggerObservers = Observers<Pair<Zone, Schedule>?>()
    private val colourObservers = Observers<Pair<Color2?, Boolean>>()
    private val seekObservers = Observers<Long>()
    private val allObservers = listOf(
        projectObservers, zoneObservers, fixtureObservers, selectionObservers, touchModeObservers,
        eventObservers, tipActionObservers, tipObservers, userObservers, yearObservers,
        keepScreenOnObservers, sceneTriggerObservers, colourObservers, seekObservers
    )

    private var project: Project? = null
    private var projectId: Long? = null
    private var zone: Zone? = null
    private var scene: Schedule? = null
    private var calendarTrigger: CalendarTrigger? = null
    private val componentMap = LinkedHashMap<Long, FixtureComponent>()
    private var selection = HashSet<FixtureComponent>()
    private val effects = ArrayList<BaseEffect>()
    private var level = 0f
    private var mode = TouchMode.SELECT_HYBRID
    private var user: User? = null
    private var playing = false
    private var locked = false
    private var enabled = false
    private var editedColour: Color2? = null

    /** The effects of the pre-programmed list, loaded from the asset XML. */
    var preProgrammedEffects: List<BaseEffect> = ArrayList()

    //region Project, zone, scene and trigger
    /** The open project, or null while none is loaded. */
    val currentProject: Project?
        get() = project

    /** The id of the project chosen on the Projects screen; it is loaded by the screen that opens. */
    val currentProjectId: Long?
        get() = projectId

    fun setCurrentProject(newProject: Project?) {
        project = newProject
        projectId = newProject?.id ?: projectId
        projectObservers.notify(newProject)
    }

    /**
     * Chooses the project to open. A loaded project with another id is dropped, so the next screen
     * loads the chosen one.
     */
    fun selectProject(newProjectId: Long) {
        projectId = newProjectId
        if (project != null && project?.id != newProjectId) {
            setCurrentProject(null)
        }
    }

    fun observeProject(owner: Any, notifyNow: Boolean = false, observer: (Project?) -> Unit) {
        projectObservers.add(owner, observer)
        if (notifyNow) observer(project)
    }

    val currentZone: Zone?
        get() = zone

    fun setCurrentZone(newZone: Zone?) {
        zone = newZone
        zoneObservers.notify(newZone)
    }

    fun observeZone(owner: Any, notifyNow: Boolean = false, observer: (Zone?) -> Unit) {
        zoneObservers.add(owner, observer)
        if (notifyNow) observer(zone)
    }

    val currentScene: Schedule?
        get() = scene

    fun setCurrentScene(newScene: Schedule?) {
        scene = newScene
    }

    val currentCalendarTrigger: CalendarTrigger?
        get() = calendarTrigger

    fun setCurrentCalendarTrigger(trigger: CalendarTrigger?) {
        calendarTrigger = trigger
    }
    //endregion

    //region Fixtures and selection
    /** The fixtures on the map, by fixture id. */
    fun getComponents(): LinkedHashMap<Long, FixtureComponent> = componentMap

    /**
     * Puts the given fixtures on the map in place of the current ones, and clears the selection.
     */
    fun setFixtures(fixtures: Collection<Fixture>) {
        componentMap.clear()
        selection = HashSet()
        fixtures.forEach { componentMap[it.id] = newComponent(it) }
        fixtureObservers.notify(componentMap)
        selectionObservers.notify(selection)
    }

    /** Adds fixtures to the map; the selection becomes the new fixtures. */
    fun addFixtures(fixtures: Collection<Fixture>) {
        val added = HashSet<FixtureComponent>()
        fixtures.forEach { fixture ->
            val component = newComponent(fixture)
            componentMap[fixture.id] = component
            added.add(component)
        }
        fixtureObservers.notify(componentMap)
        setSelectedFixtures(added)
    }

    fun observeFixtures(owner: Any, notifyNow: Boolean = false, observer: (LinkedHashMap<Long, FixtureComponent>) -> Unit) {
        fixtureObservers.add(owner, observer)
        if (notifyNow) observer(componentMap)
    }

    /** The selected fixtures; changing the set in place notifies no one. */
    val selectedFixtures: HashSet<FixtureComponent>
        get() = selection

    /** Selects exactly the given fixtures: their flags are set and the others' cleared. */
    fun setSelectedFixtures(fixtures: Collection<FixtureComponent>) {
        selection.forEach { it.isSelected = false }
        selection = HashSet(fixtures)
        selection.forEach { it.isSelected = true }
        selectionObservers.notify(selection)
    }

    fun observeSelection(owner: Any, notifyNow: Boolean = false, onSelectionChanged: (HashSet<FixtureComponent>) -> Unit) {
        selectionObservers.add(owner, onSelectionChanged)
        if (notifyNow) onSelectionChanged(selection)
    }

    val touchMode: TouchMode
        get() = mode

    fun setTouchMode(newMode: TouchMode) {
        mode = newMode
        touchModeObservers.notify(newMode)
    }

    fun observeTouchMode(owner: Any, observer: (TouchMode) -> Unit) {
        touchModeObservers.add(owner, observer)
    }

    /** Whether the map's editing lock is on. */
    val editingLocked: Boolean
        get() = locked

    fun setEditingLocked(lock: Boolean) {
        locked = lock
    }

    /** Whether the map's option toggle (snap to the grid) is on. */
    val optionEnabled: Boolean
        get() = enabled

    fun setOptionEnabled(on: Boolean) {
        enabled = on
    }
    //endregion

    //region Effects and colour
    /** The effects being edited: those of the timelines added or chosen last. */
    val currentEffects: List<BaseEffect>
        get() = effects

    /** The level of the effect being edited, which orders it in its scene. */
    val currentLevel: Float
        get() = level

    fun setCurrentLevel(newLevel: Float) {
        level = newLevel
    }

    fun replaceEffects(timeline: FixtureEffects) {
        effects.clear()
        effects.addAll(timeline.effects)
    }

    fun addEffects(timeline: FixtureEffects) {
        effects.addAll(timeline.effects)
    }

    /** The colour the colour editor opens with. */
    fun getColour(): Color2? = editedColour

    fun setColour(newColour: Color2?) {
        editedColour = newColour
    }

    /** Shows a colour on the selected fixtures without keeping it. */
    fun preview(newColour: Color2?) {
        colourObservers.notify(Pair(newColour, false))
    }

    /** Keeps a colour for the selected fixtures. */
    fun save(newColour: Color2?) {
        editedColour = newColour
        colourObservers.notify(Pair(newColour, true))
    }

    /** The observer gets the colour and whether it is kept (save) or only shown (preview). */
    fun observeColour(owner: Any, observer: (Pair<Color2?, Boolean>) -> Unit) {
        colourObservers.add(owner, observer)
    }
    //endregion

    //region Playback and calendar
    val isPlaying: Boolean
        get() = playing

    /** The screen is kept on while a show plays. */
    fun setPlaying(isPlaying: Boolean) {
        if (playing != isPlaying) {
            playing = isPlaying
            keepScreenOnObservers.notify(isPlaying)
        }
    }

    fun observeKeepScreenOn(owner: Any, observer: (Boolean) -> Unit) {
        keepScreenOnObservers.add(owner, observer)
    }

    /** Moves the playback head of the effect being edited. */
    fun seekTo(timeMillis: Long) {
        seekObservers.notify(timeMillis)
    }

    fun observeSeek(owner: Any, observer: (Long) -> Unit) {
        seekObservers.add(owner, observer)
    }

    /** The year the calendar shows. */
    fun setYear(newYear: Int) {
        yearObservers.notify(newYear)
    }

    fun observeYear(owner: Any, observer: (Int) -> Unit) {
        yearObservers.add(owner, observer)
    }

    /**
     * The calendar's scene for a zone at the time it shows (zone and scene), or null for none.
     */
    fun postSceneTrigger(value: Pair<Zone, Schedule>?) {
        sceneTriggerObservers.notify(value)
    }

    fun observeSceneTriggers(owner: Any, observer: (Pair<Zone, Schedule>?) -> Unit) {
        sceneTriggerObservers.add(owner, observer)
    }
    //endregion

    //region Events, tips and user
    fun postEvent(event: EventType) {
        eventObservers.notify(event)
    }

    fun observeEvents(owner: Any, observer: (EventType) -> Unit) {
        eventObservers.add(owner, observer)
    }

    fun postTipAction(action: TipAction) {
        tipActionObservers.notify(action)
    }

    fun observeTipAction(owner: Any, observer: (TipAction) -> Unit) {
        tipActionObservers.add(owner, observer)
    }

    /** Where on the screen the view a tip points at is. */
    fun postTagPosition(tagPosition: Pair<TrackingEvent, Point>?) {
        tipObservers.notify(tagPosition)
    }

    fun observeTip(owner: Any, observer: (Pair<TrackingEvent, Point>?) -> Unit) {
        tipObservers.add(owner, observer)
    }

    val currentUser: User?
        get() = user

    fun setUser(newUser: User?) {
        user = newUser
        userObservers.notify(newUser)
    }

    fun observeUser(owner: Any, notifyNow: Boolean = false, observer: (User?) -> Unit) {
        userObservers.add(owner, observer)
        if (notifyNow) observer(user)
    }

    fun removeObservers(owner: Any) {
        allObservers.forEach { it.remove(owner) }
    }
    //endregion

    /**
     * Forgets the open project and everything chosen in it; the user, the pre-programmed effects
     * and the observers stay.
     */
    fun reset() {
        project = null
        projectId = null
        zone = null
        scene = null
        calendarTrigger = null
        componentMap.clear()
        selection = HashSet()
        effects.clear()
        level = 0f
        editedColour = null
        projectObservers.notify(null)
    }

    private fun newComponent(fixture: Fixture): FixtureComponent {
        val application = ArcolisDesignerApplication.instance
        return FixtureComponent(application, fixture, application.evsaLio.deviceInfo)
    }
}

package home

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.PointF
import android.os.Looper
import android.os.SystemClock
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.dialog.FixtureDetails
import app.project.Fixture
import app.project.Project
import app.project.Zone
import cloudtest.CloudTestRig
import colour.Color2
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import com.gartaro.arcolis.ui.StartActivity
import com.gartaro.arcolis.ui.fixtures.fixturesurface.FixtureSurfaceView
import com.gartaro.arcolis.ui.mainactivity.MainActivity
import com.gartaro.arcolis.widget.ArcolisSpinner
import com.google.android.material.internal.NavigationMenuItemView
import dmx.address.DmxFixturePatch
import effect.EffectType
import evsalio.SslProfileManager
import fixture.FixtureComponent
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import schedule.CalendarTrigger
import schedule.Schedule
import standin.camera.SimulatedCamera
import standin.xhl.SimulatedLightingInterface
import java.time.Duration

/** The app started as its launcher starts it, and what a person sees and does on it. */
object Home {
    /** StartActivity, then the activity it starts, with a fresh simulated interface and camera. */
    fun start(): MainActivity {
        SimulatedLightingInterface.reset()
        SimulatedCamera.reset()
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val intent = shadowOf(start).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets [millis] of the clock pass on the main looper, as animations and long presses need. */
    fun pass(millis: Long = 1_000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The window at a tablet's size held landscape, the size that layOut lays windows out at; set before the start. */
    fun tablet() = RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land")

    fun waitUntil(condition: () -> Boolean) = CloudTestRig.waitUntil(condition = condition)

    /** Runs the main looper a task at a time until the condition holds, for a state a later task replaces. */
    fun stepUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        val looper = shadowOf(Looper.getMainLooper())
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        }
    }

    fun <T : View> View.all(type: Class<T>): List<T> = when {
        type.isInstance(this) -> listOf(type.cast(this)!!)
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).all(type) }
        else -> emptyList()
    }

    fun <T : View> android.app.Activity.v(id: Int): T = findViewById<T>(id)!!

    /** The screen that the content frame shows. */
    fun MainActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.content_frame)

    /** Answers the app's last permission request as a person who allows it. */
    fun android.app.Activity.allowRequestedPermission() {
        val request = shadowOf(this).lastRequestedPermission
        onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
    }

    /** Creates a project through the name dialog, which opens it on its first screen. */
    fun MainActivity.createProject(name: String) {
        window.decorView.clickOn(R.id.fabAddProject)
        dialog()!!.enter(name)
        awaitProject(name)
    }

    /** Opens a stored project as a person does: a tap on its row in the home screen's list. */
    fun MainActivity.openProject(name: String) {
        val list = v<RecyclerView>(R.id.projects_recycler_view)
        val row = { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { name in it.texts() } }
        waitUntil { window.decorView.layOut(); row() != null }
        row()!!.performClick()
        awaitProject(name)
    }

    private fun MainActivity.awaitProject(name: String) {
        val session = ArcolisDesignerApplication.instance.evsaLio.userSession
        stepUntil { session.currentProject?.name == name.trim() && screen()?.isResumed == true }
        idle()
    }

    /** Connects the simulated interface as a person does: a tap on its row in the drawer, once a scan lists it. */
    fun MainActivity.connectInterface() {
        val list = v<RecyclerView>(R.id.recyclerview_xhl_devices)
        waitUntil { window.decorView.layOut(); list.childCount == 1 }
        list.getChildAt(0).clickOn(R.id.layout_xhl_device_item)
        waitUntil { ArcolisDesignerApplication.instance.evsaLio.reporter.isConnected() }
        idle()
    }

    /** Picks an item of the popup menu that is showing, as a tap on it does. */
    fun choosePopupMenuItem(itemId: Int) {
        popupMenu().performItemClick(null, menuItems().indexOf(itemId).also { check(it >= 0) }, 0)
        idle()
    }

    /** Picks the spinner's entry that [matches], as a person picks one from its list. */
    fun ArcolisSpinner.choose(matches: (Any?) -> Boolean) {
        setSelection((0 until adapter!!.count).first { matches(getItem(it)) })
        rootView.layOut()
        idle()
    }

    fun View.texts(): List<String> = all(TextView::class.java).map { it.text.toString() }

    fun View.clickOn(id: Int) { findViewById<View>(id)!!.performClick(); idle() }

    /** Fingers on the view: one touch event, with a finger at each of [fingers] (pixels in the view). */
    fun View.touch(action: Int, vararg fingers: PointF) {
        val properties = Array(fingers.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coordinates = Array(fingers.size) { MotionEvent.PointerCoords().apply { x = fingers[it].x; y = fingers[it].y; pressure = 1f; size = 1f } }
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, action, fingers.size, properties, coordinates, 0, 0, 1f, 1f, 0, 0, 0, 0)
        dispatchTouchEvent(event)
        event.recycle()
        idle()
    }

    /** A quick tap on the view at [at]. */
    fun View.tapAt(at: PointF) {
        touch(MotionEvent.ACTION_DOWN, at)
        touch(MotionEvent.ACTION_UP, at)
    }

    /** A finger goes down on the view at ([x], [y]), moves through [through] and comes up at the last point. */
    fun View.gesture(x: Float, y: Float, vararg through: Pair<Float, Float>) {
        val points = listOf(x to y) + through
        val time = SystemClock.uptimeMillis()
        fun send(action: Int, point: Pair<Float, Float>) =
                dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, point.first, point.second, 0))
        send(MotionEvent.ACTION_DOWN, points.first())
        points.drop(1).forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_UP, points.last())
        idle()
    }

    /** A finger holds the view at ([x], [y]) for a second. */
    fun View.hold(x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        pass()
        dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** Lays the view out at a tablet's size, so lists make their rows. */
    fun View.layOut() {
        measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1280, 800)
    }

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun Dialog.texts(): List<String> = window!!.decorView.texts()

    /** Types into the dialog's text field and confirms. */
    fun Dialog.enter(text: String) {
        window!!.decorView.all(EditText::class.java).single().setText(text)
        (this as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    fun Dialog.press(which: Int) { (this as AlertDialog).getButton(which).performClick(); idle() }

    /** The rows of the projects list, top first, laid out at a tablet's size. */
    fun MainActivity.projectRows(): List<View> {
        window.decorView.layOut()
        val list = v<RecyclerView>(R.id.projects_recycler_view)
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.layoutManager!!.findViewByPosition(it) }
    }

    /** The names that the projects list shows, top first. */
    fun MainActivity.projectNames(): List<String> =
        projectRows().map { it.findViewById<TextView>(R.id.project_name_text_view)!!.text.toString() }

    /** Picks an item of the row's menu as a person would: the menu button, then the item. */
    fun View.menu(item: Int) {
        clickOn(R.id.imageViewProjectPopupMenu)
        choosePopupMenuItem(item)
    }

    /** Adds a colour fixture on the Fixtures screen, as the add dialog first offers it. */
    fun MainActivity.addColourFixture() {
        val project = ArcolisDesignerApplication.instance.evsaLio.userSession.currentProject!!
        val count = project.fixtures.size
        window.decorView.clickOn(R.id.add_colour_fixture_view)
        dialog()!!.press(DialogInterface.BUTTON_POSITIVE)
        waitUntil { project.fixtures.size == count + 1 }
    }

    /**
     * Pulls the projects list down as a finger does: past the distance that starts a refresh, the
     * layout runs the spinner's animation and calls its refresh listener when the spinner hears
     * of its end. A device's drawing tells the spinner that; Robolectric runs the animation
     * without drawing, so the end is told to the spinner here.
     */
    fun MainActivity.pull() {
        val layout = v<SwipeRefreshLayout>(R.id.swipe_to_refresh)
        waitUntil { !layout.isRefreshing }
        window.decorView.layOut()
        val x = layout.width / 2f
        var y = layout.height / 4f
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0).run {
            layout.dispatchTouchEvent(this)
            recycle()
        }
        touch(MotionEvent.ACTION_DOWN)
        repeat(10) { y += 40f; touch(MotionEvent.ACTION_MOVE) }
        touch(MotionEvent.ACTION_UP)
        check(layout.isRefreshing) { "The pull did not start a refresh" }
        pass()
        val spinner = (0 until layout.childCount).map(layout::getChildAt).single { it !is RecyclerView }
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
        idle()
    }

    /** The content of the popup window shown last. */
    fun popup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    private fun popupMenu() = popup().all(ListView::class.java).single()

    /** Opens the spinner and taps the item at [position] of its list. */
    fun Spinner.choose(position: Int) {
        performClick()
        idle()
        val list = popupMenu()
        list.performItemClick(list.getChildAt(position - list.firstVisiblePosition), position, list.adapter.getItemId(position))
        idle()
    }

    /** The ids of the items of the popup menu on show. */
    fun menuItems(): List<Int> = popupMenu().adapter.let { items -> (0 until items.count).map { (items.getItem(it) as MenuItem).itemId } }

    /** Goes to a screen from the drawer, as a tap on its menu item does. */
    fun MainActivity.goTo(menuItem: Int) {
        window.decorView.layOut()
        window.decorView.all(NavigationMenuItemView::class.java).single { it.itemData.itemId == menuItem }.performClick()
        idle()
    }

    /** The rows the list lays out, in order: not a row that a drag left behind under another. */
    fun RecyclerView.rows(): List<View> {
        rootView.layOut()
        return layoutManager!!.let { rows -> (0 until rows.childCount).map { rows.getChildAt(it)!! } }
    }

    /** The row of a list in this view that shows the text, once the list has made it. */
    fun View.row(text: String): View {
        val shown = { rootView.layOut(); all(TextView::class.java).firstOrNull { it.text.toString() == text } }
        waitUntil { shown() != null }
        return generateSequence<View>(shown()) { it.parent as? View }.first { it.parent is RecyclerView }
    }

    /** The red, green and blue that each fixture on the map shows now (its first cell), in map order. */
    fun MainActivity.mapColours(): List<List<Int>> =
            window.decorView.all(FixtureSurfaceView::class.java).single().fixtureComponents.values.map { component ->
                val colours = FixtureComponent::class.java.getDeclaredField("colors").apply { isAccessible = true }.get(component) as Array<*>?
                (colours?.firstOrNull() as Color2?).let { listOf(it?.red ?: 0, it?.green ?: 0, it?.blue ?: 0) }
            }

    /**
     * Lets what plays run for [millis] on the clock. The player reposts its tick with no delay, so
     * the looper runs a bounded number of tasks rather than until it is idle; the frames that
     * each tick asks for move the clock on.
     */
    fun playFor(millis: Long) {
        val end = SystemClock.uptimeMillis() + millis
        val looper = shadowOf(Looper.getMainLooper())
        val due = { next: Duration -> next != Duration.ZERO && next.toMillis() <= end }
        repeat(10_000) { if (SystemClock.uptimeMillis() < end && due(looper.nextScheduledTaskTime)) looper.runOneTask() }
        if (SystemClock.uptimeMillis() < end) ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()))
        repeat(10) { if (!looper.isIdle) looper.runOneTask() }
    }

    /** Lets what plays run, a little of the clock at a time, until the condition holds (15 s at most). */
    fun playUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            playFor(20)
            Thread.sleep(5)
        }
    }

    /**
     * Waits until the condition holds, in real time and without running the main looper, which a
     * playing scene never leaves idle: the device's DMX timer sends on a thread of its own.
     */
    fun settle(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            Thread.sleep(5)
        }
    }

    /**
     * Long-presses the row at [from] of the list and drags it over the row at [to], as a finger
     * does, and lets the row settle (so with nothing playing).
     */
    fun RecyclerView.dragRow(from: Int, to: Int) {
        rootView.layOut()
        val row = getChildAt(from)
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val distance = getChildAt(to).bottom - row.bottom + 2f * Integer.signum(to - from)
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, dy: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y + dy, 0)
                .also { dispatchTouchEvent(it); it.recycle() }
        touch(MotionEvent.ACTION_DOWN, 0f)
        pass(ViewConfiguration.getLongPressTimeout() + 50L)
        for (step in 1..4) {
            touch(MotionEvent.ACTION_MOVE, distance * step / 4)
            rootView.layOut()
        }
        touch(MotionEvent.ACTION_UP, distance)
        pass()
    }
}

/** A project stored through the app's own agent before the start, as earlier work left it. */
class StoredProject(name: String) {
    private val evsaLio = ArcolisDesignerApplication.instance.evsaLio
    private val agent = evsaLio.agentController
    val project: Project = agent.loadProject(agent.getProjectIdByName(name))!!

    /** A new zone after the ones there. */
    fun zone(): Zone = project.zones.size.let { agent.addZone(project, it); project.zones[it] }

    /** [count] RGB fixtures, auto-patched to the next free DMX addresses, in the zone. */
    fun fixtures(count: Int, zone: Zone = project.zones[0]): Set<FixtureComponent> =
            agent.createFixtures(project, null, FixtureDetails(Fixture.FixtureLayout.SINGLE, count, SslProfileManager.getRgbProfile(), 1, 1, DmxFixturePatch())) {}
                    .map { FixtureComponent(evsaLio.context, it, evsaLio.deviceInfo) }.toSet()
                    .also { agent.moveFixturesToZone(project, it, zone) }

    /** A scene of the zone with one effect on the fixtures: the colour, or the type's own colours without one. */
    fun scene(zone: Zone, name: String, fixtures: Set<FixtureComponent>, colour: Color2? = null, type: EffectType = EffectType.STATIC_COLOUR_BASIC): Schedule =
            agent.addScene(project, zone, name).also { agent.addEffectOfType(project, it, type, colour, name, fixtures) }

    /** A calendar trigger of the scene, every day: at a time of day, or at an offset from sunrise or sunset. */
    fun trigger(scene: Schedule, type: CalendarTrigger.TriggerType, time: Long) = agent.createCalendarTrigger(project, scene)
            .also { it.setType(type); it.setOffset(time); agent.setCalendarTrigger(project, 0L, it) }

    /** The project as the database holds it now. */
    fun stored(): Project = agent.loadProject(project.id)!!
}

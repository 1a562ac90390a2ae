package home

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.PointF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cloudtest.CloudTestRig
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import com.gartaro.arcolis.ui.StartActivity
import com.gartaro.arcolis.ui.mainactivity.MainActivity
import com.gartaro.arcolis.widget.ArcolisSpinner
import com.google.android.material.internal.NavigationMenuItemView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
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
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.all(ListView::class.java).single()
        val position = (0 until list.adapter.count).single { (list.adapter.getItem(it) as android.view.MenuItem).itemId == itemId }
        list.performItemClick(null, position, 0)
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val spinner = (0 until layout.childCount).map(layout::getChildAt).single { it !is RecyclerView }
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
        idle()
    }

    /** Goes to a screen from the drawer, as a tap on its menu item does. */
    fun MainActivity.goTo(menuItem: Int) {
        window.decorView.layOut()
        window.decorView.all(NavigationMenuItemView::class.java).single { it.itemData.itemId == menuItem }.performClick()
        idle()
    }

    /**
     * Lets what plays run for [millis] on the clock. The player reposts its tick with no delay, so
     * the looper runs a bounded number of tasks rather than until it is idle.
     */
    fun playFor(millis: Long) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis))
        val looper = shadowOf(Looper.getMainLooper())
        repeat(100) { if (!looper.isIdle) looper.runOneTask() }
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
}

package home

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import cloudtest.CloudTestRig
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import com.gartaro.arcolis.ui.StartActivity
import com.gartaro.arcolis.ui.mainactivity.MainActivity
import com.google.android.material.internal.NavigationMenuItemView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.xhl.SimulatedLightingInterface
import java.time.Duration

/** The app started as its launcher starts it, and what a person sees and does on it. */
object Home {
    /** StartActivity, then the activity it starts, with a fresh simulated interface. */
    fun start(): MainActivity {
        SimulatedLightingInterface.reset()
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val intent = shadowOf(start).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets [millis] of the clock pass on the main looper, as animations and long presses need. */
    fun pass(millis: Long = 1_000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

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

    fun View.texts(): List<String> = all(TextView::class.java).map { it.text.toString() }

    fun View.clickOn(id: Int) { findViewById<View>(id)!!.performClick(); idle() }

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

    /** The window at a tablet's size, set before the start, so the app lays its screens out itself. */
    fun tablet() = RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land")

    /** Taps the row of the stored project [name] on the projects list and waits until it is loaded. */
    fun MainActivity.openProject(name: String) {
        val list = v<RecyclerView>(R.id.projects_recycler_view)
        val row = { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { name in it.texts() } }
        waitUntil { row() != null }
        row()!!.performClick()
        waitUntil { ArcolisDesignerApplication.instance.evsaLio.userSession.currentProject?.name == name }
    }

    /** Taps an item of the drawer's menu (Fixtures, Design, Play & Write). */
    fun MainActivity.drawerItem(id: Int) {
        window.decorView.all(NavigationMenuItemView::class.java).single { it.itemData.itemId == id }.performClick()
        idle()
    }

    /** A finger goes down on the view at ([x], [y]), moves through [through] and comes up at the last point. */
    fun View.touch(x: Float, y: Float, vararg through: Pair<Float, Float>) {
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

    /** The content of the popup window shown last. */
    fun popup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    /** Taps the item [item] of the popup menu shown last. */
    fun menuItem(item: Int) {
        val list = popup().all(ListView::class.java).single()
        val position = (0 until list.adapter.count).single { (list.adapter.getItem(it) as MenuItem).itemId == item }
        list.performItemClick(null, position, 0)
        idle()
    }

    /** Opens the spinner and taps the item at [position] of its list. */
    fun Spinner.choose(position: Int) {
        performClick()
        idle()
        val list = popup().all(ListView::class.java).single()
        list.performItemClick(list.getChildAt(position - list.firstVisiblePosition), position, list.adapter.getItemId(position))
        idle()
    }
}

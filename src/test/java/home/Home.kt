package home

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cloudtest.CloudTestRig
import com.gartaro.arcolis.ui.StartActivity
import com.gartaro.arcolis.ui.mainactivity.MainActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.xhl.SimulatedLightingInterface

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
}

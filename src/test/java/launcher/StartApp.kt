package launcher

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cloudserver.CloudServer
import com.gartaro.arcolis.ui.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as its host does, with Robolectric as the host: the launcher activity, then the
 * activity it starts, with the device stand-in (the shadows in robolectric.properties) and the
 * cloud stand-in running. Prints what the screen shows and saves a screenshot of the window.
 * Run by the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val intent = shadowOf(start).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<android.app.Activity>
        val main = Robolectric.buildActivity(activityClass, intent).setup().get()
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }

        val window = main.window.decorView
        println("Screen of ${main.javaClass.simpleName}:")
        printTexts(window, 1)
        val bitmap = Bitmap.createBitmap(window.width.coerceAtLeast(1), window.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        window.draw(android.graphics.Canvas(bitmap))
        val file = File(System.getProperty("start.screenshot", "target/start-screenshot.png"))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun printTexts(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ".repeat(depth) + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), depth + 1)
    }

    companion object {
        private var cloud: CloudServer? = null

        /** The cloud stand-in, on this machine, before the app reads where its cloud is. */
        @JvmStatic
        @org.junit.BeforeClass
        fun startCloud() {
            cloud = CloudServer(clientId = "arcolis-designer-local", clientSecret = "local-client-secret").start()
                .also { System.setProperty("mobileappkit.cloud.base_url", it.baseUrl) }
        }
    }
}

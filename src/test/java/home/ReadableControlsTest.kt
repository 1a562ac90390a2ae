/*
 * Checks two readability points on the Fixtures screen of a stored project that is opened the way
 * a person opens it. Before the app starts, the setup adds a second zone to the stored project.
 * This gives the zone list a row at index 1, which the icon test taps. The app then starts and
 * opens the project from the projects list, so both tests begin on that screen.
 */
package home

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import androidx.core.graphics.ColorUtils
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import com.gartaro.arcolis.ui.mainactivity.MainActivity
import com.gartaro.arcolis.widget.ListDropDownView
import home.Home.all
import home.Home.clickOn
import home.Home.layOut
import home.Home.v
import home.Home.openProject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Buttons show their words under the app's theme; row menus show their icons. */
@RunWith(RobolectricTestRunner::class)
class ReadableControlsTest {

    private lateinit var main: MainActivity
    private val decor get() = main.window.decorView

    /** A stored project with a second zone, opened from the projects screen: the Fixtures screen. */
    @Before
    fun openProject() {
        val agent = ArcolisDesignerApplication.instance.evsaLio.agentController
        agent.addZone(agent.loadProject(agent.getProjectIdByName("Stage"))!!, 1)
        main = Home.start()
        main.openProject("Stage")
    }

    @Test
    fun buttonTextContrastsWithItsFill() {
        // Opens the fixture settings, where the patch button is.
        decor.clickOn(R.id.fixture_settings_button_view)
        val patch = main.v<Button>(R.id.patch_button)
        // The fill is the background tint for the button's current state, or 0 when the tint has
        // none for that state. ColorUtils computes the contrast ratio, and 3.0 is the minimum this
        // test requires.
        val fill = patch.backgroundTintList!!.getColorForState(patch.drawableState, 0)
        assertTrue(ColorUtils.calculateContrast(patch.currentTextColor, fill) >= 3.0)
    }

    @Test
    fun zoneMenuShowsItsIcons() {
        val zones = main.v<ListDropDownView>(R.id.zone_selector_list_drop_down_view)
        // Opens the drop-down, then lays the window out so its list makes its rows before
        // getChildAt(1).
        zones.selectableCardView.performClick()
        decor.layOut()
        zones.recyclerView!!.getChildAt(1).clickOn(R.id.imageFrame)
        // The last popup window Robolectric recorded, which is the one the tap on the row's image
        // frame opened.
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.all(ListView::class.java).single()
        // Each item's view is built from the adapter, and the test counts its visible ImageViews
        // that have a drawable. listOf(1, 1) means two menu items with exactly one icon each.
        val icons = (0 until list.adapter.count).map { item ->
            list.adapter.getView(item, null, list).all(ImageView::class.java).count { it.visibility == View.VISIBLE && it.drawable != null }
        }
        assertEquals(listOf(1, 1), icons)
    }
}

/*
 * Writes the Garden show to the simulated device from Play & Write on a tablet. It checks the
 * alert that ends each write, the show the device then holds, and the keep-screen-on flag. write()
 * taps a button and checks that a progress dialog named Garden appeared among the dialogs shown
 * since the tap. It then returns the texts of the final alert and closes it.
 */
package playwrite

import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import androidx.appcompat.app.AlertDialog
import colour.Color2
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.mainactivity.MainActivity
import home.Home
import home.Home.clickOn
import home.Home.connectInterface
import home.Home.dialog
import home.Home.goTo
import home.Home.openProject
import home.Home.press
import home.Home.row
import home.Home.texts
import home.Home.waitUntil
import home.StoredProject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.xhl.SimulatedLightingInterface as Device

/** Writing the show from Play & Write, on a tablet, where every zone shows its scenes. */
@RunWith(RobolectricTestRunner::class)
class WriteShowTest {

    private lateinit var main: MainActivity
    private val garden = StoredProject("Garden")

    @Before
    fun tablet() = Home.tablet()

    /** Taps a write button; a progress dialog shows until the alert that ends the write, whose texts come back. */
    private fun write(button: Int, progress: Boolean = true): List<String> {
        // Only dialogs shown after this count are searched, so a progress dialog from an earlier
        // write cannot pass the check.
        val shown = ShadowDialog.getShownDialogs().size
        main.window.decorView.clickOn(button)
        waitUntil { dialog() is AlertDialog }
        if (progress) assertTrue(ShadowDialog.getShownDialogs().drop(shown).any { it !is AlertDialog && it.texts().first() == "Garden" })
        // The texts are read before the positive button closes the alert.
        return dialog()!!.texts().also { dialog()!!.press(BUTTON_POSITIVE) }
    }

    /** Whether the screen is still kept on, as while a show is written. */
    private fun screenKeptOn() = main.window.attributes.flags and FLAG_KEEP_SCREEN_ON != 0

    @Test
    fun noDeviceThenScenesOverTheLimitsThenTheShowWritten() {
        // Six zones, the project's first and five new ones, each with one green scene, Scene 1 to
        // Scene 6 in that order.
        val zones = listOf(garden.project.zones[0]) + List(5) { garden.zone() }
        zones.forEachIndexed { index, zone -> garden.scene(zone, "Scene ${index + 1}", garden.fixtures(1, zone), Color2(green = 255, dimmer = 255)) }
        main = Home.start()
        main.openProject("Garden")
        main.goTo(R.id.nav_play_write)
        // With no device connected the write ends in the not-connected alert, with no progress
        // dialog.
        assertTrue(write(R.id.write_all_button, progress = false).contains(main.getString(R.string.play_write_message_not_connected)))
        assertFalse(screenKeptOn())

        main.connectInterface()
        // Six zones are refused: Scene 6, the one over the limits, follows the message on its own
        // line, and nothing is written.
        assertTrue(write(R.id.write_all_button).contains(main.getString(R.string.play_write_message_unsupported_show) + "\nScene 6\n"))
        assertNull(Device.writtenShow())
        assertFalse(screenKeptOn())

        // This click drops Scene 6 from the selection, so the selected write holds five zones of
        // one scene each.
        main.window.decorView.row("Scene 6").clickOn(R.id.write_to_device_button_frame)
        assertTrue(write(R.id.write_selected_button).contains(main.getString(R.string.play_write_message_write_show_complete)))
        assertEquals((1..5).map { listOf("Scene $it") }, Device.writtenShow()!!.zones.map { zone -> zone.scenes.map { it.name } })
    }
}

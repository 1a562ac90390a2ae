/*
 * Robolectric UI tests of the home screen's drawer against the Device class. They cover listing
 * the interface, rescanning, connecting with a password, the info popups, the firmware dialog, the
 * tips toggle, and the built-in profiles made once storage permission is granted. Each test sets
 * its device properties before Home.start. row waits until a scan has listed exactly one interface
 * and stopped, then lays out the views so the list has a child to return. clearSettings removes
 * the properties after each test.
 */
package home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import com.gartaro.arcolis.ui.mainactivity.MainActivity
import com.gartaro.arcolis.ui.tips.TipsFrameView
import evsalio.SslProfileManager
import home.Home.all
import home.Home.allowRequestedPermission
import home.Home.clickOn
import home.Home.dialog
import home.Home.layOut
import home.Home.enter
import home.Home.texts
import home.Home.v
import home.Home.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.xhl.SimulatedLightingInterface as Device

/** The drawer of the home screen: the lighting interfaces, refresh, tips. */
@RunWith(RobolectricTestRunner::class)
class DrawerTest {

    private lateinit var main: MainActivity
    private val list get() = main.v<RecyclerView>(R.id.recyclerview_xhl_devices)
    /**
     * A scan is in progress while the refresh progress bar is visible.
     */
    private val scanning get() = main.v<View>(R.id.progress_bar_refreshing).visibility == View.VISIBLE

    /** The row of the simulated interface, once a scan has listed it. */
    private fun row(): View {
        waitUntil { list.adapter?.itemCount == 1 && !scanning }
        // Forces a layout pass, because the RecyclerView only adds its row views during layout.
        main.window.decorView.layOut()
        return list.getChildAt(0)
    }

    /**
     * A connected row shows its name in white.
     */
    private fun rowIsConnected() = row().findViewById<TextView>(R.id.textview_xhl_device)!!.currentTextColor == android.graphics.Color.WHITE

    @After
    fun clearSettings() {
        // These keys match the properties the tests set, and clearing them keeps one test's device
        // settings out of the next.
        System.clearProperty("stub.device.password")
        System.clearProperty("stub.device.firmwareTooOld")
        System.clearProperty("stub.device.network")
    }

    @Test
    fun startUpListsTheInterfaceAndRefreshScansAgain() {
        main = Home.start()
        // A row shows its text as "UID (NAME)".
        val title = listOf("${Device.UID} (${Device.NAME})")
        assertEquals(title, row().texts())
        assertEquals("Arcolis Designer 1.3.1", main.v<TextView>(R.id.app_version_text_view).text.toString())
        assertEquals(Device.LIBRARY_VERSION, main.v<TextView>(R.id.hardware_library_text_view).text.toString())

        main.v<View>(R.id.layout_refresh_xhl_devices).performClick()
        // Just after the click the progress bar is visible. row() then waits for the scan to end.
        assertTrue(scanning)
        assertEquals(title, row().texts())
    }

    @Test
    fun tappingConnectsAfterThePasswordAndTappingAgainDisconnects() {
        System.setProperty("stub.device.password", "secret")
        main = Home.start()
        // With a password set, tapping the row asks for the password in a dialog instead of
        // connecting.
        row().clickOn(R.id.layout_xhl_device_item)
        waitUntil { dialog() != null }
        val dialog = dialog()!!
        assertTrue(dialog.texts().contains("The password of the lighting interface"))
        // Enters the password into the dialog. The row turns white once the device connects.
        dialog.enter("secret")
        waitUntil { rowIsConnected() }

        // Tapping a connected row disconnects it.
        row().clickOn(R.id.layout_xhl_device_item)
        waitUntil { !rowIsConnected() }
    }

    @Test
    fun infoPopupShowsTheInterface() {
        main = Home.start()
        row().clickOn(R.id.imageview_device_info)
        // The popup is read from the application shadow's latest popup window, not from the
        // activity's views.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        val values = listOf(R.id.name_text_view, R.id.type_text_view, R.id.product_name_text_view,
                R.id.serial_number_text_view, R.id.connection_info_text_view)
                .map { popup.contentView.findViewById<TextView>(it)!!.text.toString() }
        // The values follow the order of the ids above. Without the network property, the
        // connection shows "USB".
        assertEquals(listOf(Device.UID, Device.NAME, "Disconnected", "2.03", "USB"), values)
    }

    @Test
    fun infoPopupOfANetworkInterfaceShowsNetwork() {
        System.setProperty("stub.device.network", "true")
        main = Home.start()
        row().clickOn(R.id.imageview_device_info)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertEquals("Network", popup.contentView.findViewById<TextView>(R.id.connection_info_text_view)!!.text.toString())
    }

    @Test
    fun oldFirmwareBringsTheFirmwareDialog() {
        System.setProperty("stub.device.firmwareTooOld", "true")
        main = Home.start()
        row().clickOn(R.id.layout_xhl_device_item)
        waitUntil { dialog() != null }
        // An interface with too-old firmware opens the dialog offering the hardware tools instead
        // of connecting.
        assertTrue(dialog()!!.texts().contains("Hardware tools"))
    }

    @Test
    fun tipsGoOnAndOff() {
        main = Home.start()
        val tips = main.window.decorView.all(TipsFrameView::class.java).single()
        assertEquals(View.INVISIBLE, tips.visibility)
        // Waits until the hardware library version is shown before tapping the tips action.
        waitUntil { main.v<TextView>(R.id.hardware_library_text_view).text.isNotEmpty() }
        main.window.decorView.clickOn(R.id.layout_tips_action)
        assertEquals(View.VISIBLE, tips.visibility)
        main.window.decorView.clickOn(R.id.layout_tips_action)
        assertEquals(View.INVISIBLE, tips.visibility)
    }

    @Test
    fun storagePermissionMakesTheBuiltInProfiles() {
        // With the directory reset, no profiles exist until permission is granted, as the next
        // check shows.
        SslProfileManager.setProfileDirectory(null)
        main = Home.start()
        val agent = ArcolisDesignerApplication.instance.evsaLio.agentController
        assertEquals(0, agent.listScenes().size)
        main.allowRequestedPermission()
        val files = { SslProfileManager.getOrCreateProfileDirectory()!!.list()!!.filter { it.endsWith(".ssl2") } }
        // Profiles are made after the permission, so the test polls until five .ssl2 files exist.
        waitUntil { files().size == 5 }
        assertEquals(setOf("RGB", "RGBA", "RGBW", "RGBWA", "Dimmer"), agent.listScenes().map { it.libraryName }.toSet())
    }
}

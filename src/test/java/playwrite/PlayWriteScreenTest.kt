/*
 * Runs Play & Write at phone size on the second zone and checks its scene list three ways. It
 * reads the rows' name texts, the write selection stored for the project, and the device's first
 * values. Each test stores its zones, fixtures and scenes in Garden first and then calls
 * openSecondZone. That function sets main, which every getter here reads.
 */
package playwrite

import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import colour.Color2
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import com.gartaro.arcolis.ui.mainactivity.MainActivity
import com.gartaro.arcolis.widget.BorderedImageButton
import home.Home
import home.Home.clickOn
import home.Home.connectInterface
import home.Home.dialog
import home.Home.dragRow
import home.Home.goTo
import home.Home.idle
import home.Home.openProject
import home.Home.choosePopupMenuItem
import home.Home.playFor
import home.Home.press
import home.Home.rows
import home.Home.settle
import home.Home.v
import home.Home.waitUntil
import home.StoredProject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.xhl.SimulatedLightingInterface as Device

/** Play & Write, at a phone's size: one zone's scenes at a time, chosen with the zone spinner. */
@RunWith(RobolectricTestRunner::class)
class PlayWriteScreenTest {

    private lateinit var main: MainActivity
    private val garden = StoredProject("Garden")
    /**
     * As a getter it is read only after openSecondZone has set main; a stored value would be read
     * at construction, before main is set.
     */
    private val list get() = main.v<RecyclerView>(R.id.scene_recycler_view)

    private fun rows() = list.rows()

    private val allButton get() = main.v<BorderedImageButton>(R.id.write_all_bordered_button)

    /**
     * Name texts of the rows the list now holds, in row order; the !! fails the test at once if a
     * row has no name view.
     */
    private fun names() = rows().map { it.findViewById<TextView>(R.id.name_text_view)!!.text.toString() }

    /** Whether each scene of the second zone is selected for writing, as stored. */
    private fun writeStates() = garden.stored().zones[1].scenes.associate { it.name to it.enabled }

    /** The app started, "Garden" opened, the device connected, Play & Write showing the second zone. */
    private fun openSecondZone() {
        main = Home.start()
        main.openProject("Garden")
        main.connectInterface()
        main.goTo(R.id.nav_play_write)
        // Index 1 is border, which each test adds after the project's own first zone at index 0.
        main.v<Spinner>(R.id.zone_spinner).setSelection(1)
        idle()
    }

    @Test
    fun scenesPreviewReorderSelectAllSettingsAndDelete() {
        val border = garden.zone()
        val lamps = garden.fixtures(2, border)
        garden.scene(garden.project.zones[0], "Dawn", garden.fixtures(1), Color2(red = 255, dimmer = 255))
        garden.scene(border, "Dusk", lamps, Color2(blue = 255, dimmer = 255))
        garden.scene(border, "Night", lamps, Color2(green = 255, dimmer = 255))
        openSecondZone()
        // Dawn belongs to the first zone and is not listed.
        assertEquals(listOf("Dusk", "Night"), names())

        // Moving row 0 to place 1 swaps the two scenes.
        list.dragRow(0, 1)
        assertEquals(listOf("Night", "Dusk"), names())

        // After the swap row 1 is Dusk; its blue on both lamps is expected as two groups of three.
        rows()[1].findViewById<View>(R.id.scene_card)!!.performClick()
        playFor(100)
        settle { Device.dmxValues(0).slice(0..5) == listOf(0, 0, 255, 0, 0, 255) }
        // The same card is clicked a second time before the write checks.
        rows()[1].findViewById<View>(R.id.scene_card)!!.performClick()
        playFor(100)

        // Row 0 is Night. The states expected next show this click left Night unselected and Dusk
        // selected, making the all button partially active.
        rows()[0].clickOn(R.id.write_to_device_button_frame)
        waitUntil { allButton.state == BorderedImageButton.State.PARTIALLY_ACTIVE }
        assertEquals(mapOf("Night" to false, "Dusk" to true), writeStates())
        // Write all selects both, and the button turns active.
        main.window.decorView.clickOn(R.id.write_all_bordered_button)
        waitUntil { allButton.state == BorderedImageButton.State.ACTIVE }
        assertEquals(mapOf("Night" to true, "Dusk" to true), writeStates())

        rows()[0].clickOn(R.id.menu_icon_frame)
        choosePopupMenuItem(R.id.menu_item_scene_settings)
        // The dialog is looked up anew for each line; the new name is kept by its save button.
        dialog()!!.window!!.decorView.findViewById<EditText>(R.id.main_name_edit_text)!!.setText("Midnight")
        dialog()!!.window!!.decorView.clickOn(R.id.main_save_button)
        waitUntil { names() == listOf("Midnight", "Dusk") }
        // Sorted, so the check does not depend on the order the store keeps.
        assertEquals(listOf("Dusk", "Midnight"), garden.stored().zones[1].scenes.map { it.name }.sorted())

        // Row 1 is now Dusk, below Midnight; the positive button confirms the delete.
        rows()[1].clickOn(R.id.menu_icon_frame)
        choosePopupMenuItem(R.id.menu_item_delete_scene)
        dialog()!!.press(BUTTON_POSITIVE)
        waitUntil { names() == listOf("Midnight") }
        assertEquals(listOf("Midnight"), garden.stored().zones[1].scenes.map { it.name })
    }

    @Test
    fun writeAllSelectsTheScenesScrolledOffToo() {
        val border = garden.zone()
        val lamp = garden.fixtures(1, border)
        // Twenty scenes on one lamp, more rows than the phone list shows at once.
        val scenes = List(20) { garden.scene(border, "Scene ${it + 1}", lamp) }
        // Only Scene 20 is stored as not selected, before the app starts, so the screen opens with
        // the all button partially active.
        ArcolisDesignerApplication.instance.evsaLio.agentController.updateScenes(garden.project, listOf(scenes.last()), enabledState = false)
        openSecondZone()
        // Scene 20 is scrolled off and has no row in the list.
        assertEquals(false, "Scene 20" in names())
        assertEquals(BorderedImageButton.State.PARTIALLY_ACTIVE, allButton.state)

        main.window.decorView.clickOn(R.id.write_all_bordered_button)
        // Write all must change Scene 20's stored state although it has no row.
        waitUntil { writeStates()["Scene 20"] == true }
        waitUntil { allButton.state == BorderedImageButton.State.ACTIVE }
    }

    @Test
    fun aScenePlaysItsLoopsThenJumpsToItsSceneWhichStopsAfterItsOwn() {
        val border = garden.zone()
        val lamp = garden.fixtures(1, border)
        val intro = garden.scene(border, "Intro", lamp, Color2(red = 255, dimmer = 255))
        val finale = garden.scene(border, "Finale", lamp, Color2(blue = 255, dimmer = 255))
        // Intro gets priority 1 and Finale's dasuid as its settings; Finale gets priority 2 and
        // nothing to go to.
        ArcolisDesignerApplication.instance.evsaLio.agentController.updateScenes(garden.project, listOf(intro), priority = 1, settings = finale.dasuid)
        ArcolisDesignerApplication.instance.evsaLio.agentController.updateScenes(garden.project, listOf(finale), priority = 2)
        openSecondZone()
        // A scene counts as playing when its name is drawn in this colour.
        val playing = ContextCompat.getColor(main, R.color.play_write_scene_name_selected)
        fun playingScenes() = rows().map { it.findViewById<TextView>(R.id.name_text_view)!! }.filter { it.currentTextColor == playing }.map { it.text.toString() }

        rows()[0].findViewById<View>(R.id.scene_card)!!.performClick()
        // After 4500 ms of play Intro's red is on, and only its name is marked.
        playFor(4500)
        settle { Device.dmxValues(0).take(3) == listOf(255, 0, 0) }
        assertEquals(listOf("Intro"), playingScenes())
        // 600 ms more, 5100 in all, and Finale's blue has taken over.
        playFor(600)
        settle { Device.dmxValues(0).take(3) == listOf(0, 0, 255) }
        assertEquals(listOf("Finale"), playingScenes())
        // 5000 ms more and Finale still plays; after a further 6000 the lamp is dark and no name
        // is marked.
        playFor(5000)
        assertEquals(listOf("Finale"), playingScenes())
        playFor(6000)
        settle { Device.dmxValues(0).take(3) == listOf(0, 0, 0) }
        assertEquals(emptyList<String>(), playingScenes())
    }
}

/*
 * Checks on a tablet that each column of Play & Write acts only on its own zone, through dragging,
 * playing, write selection and deleting. column() lays the window out before taking the child at
 * its index, so views found through it are laid out. Index 0 is the project's first zone, 1 is
 * border and 2 is pond, in the order the zones were added.
 */
package playwrite

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import colour.Color2
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.mainactivity.MainActivity
import com.gartaro.arcolis.widget.BorderedImageButton
import home.Home
import home.Home.choosePopupMenuItem
import home.Home.clickOn
import home.Home.dialog
import home.Home.connectInterface
import home.Home.dragRow
import home.Home.goTo
import home.Home.layOut
import home.Home.menuItems
import home.Home.openProject
import home.Home.playFor
import home.Home.press
import home.Home.row
import home.Home.rows
import home.Home.settle
import home.Home.v
import home.Home.waitUntil
import home.StoredProject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.xhl.SimulatedLightingInterface as Device

/** Play & Write on a tablet: each zone's column of scenes keeps to its own zone. */
@RunWith(RobolectricTestRunner::class)
class ZoneColumnsTest {

    private lateinit var main: MainActivity
    private val garden = StoredProject("Garden")

    @Before
    fun tablet() = Home.tablet()

    private fun column(index: Int): View {
        main.window.decorView.layOut()
        return main.v<LinearLayout>(R.id.zone_linear_layout).getChildAt(index)
    }

    private fun names(column: Int) = column(column).findViewById<RecyclerView>(R.id.scene_recycler_view)!!.rows()
            .map { it.findViewById<TextView>(R.id.name_text_view)!!.text.toString() }

    /**
     * The first six values as two groups: border's lamp first, pond's fixture second, as the
     * expected values show.
     */
    private fun device() = Device.dmxValues(0).take(6).chunked(3)

    @Test
    fun eachColumnDragsSelectsAndPlaysItsOwnZone() {
        val border = garden.zone()
        val pond = garden.zone()
        val lamp = garden.fixtures(1, border)
        for ((name, colour) in listOf("One" to Color2(red = 255, dimmer = 255), "Two" to Color2(green = 255, dimmer = 255), "Three" to Color2(blue = 255, dimmer = 255)))
            garden.scene(border, name, lamp, colour)
        garden.scene(pond, "Reeds", garden.fixtures(1, pond), Color2(red = 255, blue = 255, dimmer = 255))
        main = Home.start()
        main.openProject("Garden")
        main.connectInterface()
        main.goTo(R.id.nav_play_write)

        // Dragging row 2 to row 0 moves Three to the top; the first zone has no scenes and its
        // column stays empty.
        column(1).findViewById<RecyclerView>(R.id.scene_recycler_view)!!.dragRow(2, 0)
        assertEquals(listOf(emptyList(), listOf("Three", "One", "Two"), listOf("Reeds")), (0..2).map { names(it) })

        // Zones play together, one scene each: a second scene of a zone takes the first one's place.
        column(1).row("One").performClick()
        column(2).row("Reeds").performClick()
        playFor(100)
        // One's red and Reeds' red and blue together.
        settle { device() == listOf(listOf(255, 0, 0), listOf(255, 0, 255)) }
        // Two takes One's place in border while Reeds plays on.
        column(1).row("Two").performClick()
        playFor(100)
        settle { device() == listOf(listOf(0, 255, 0), listOf(255, 0, 255)) }
        // Both playing scenes are clicked again before the write checks.
        column(1).row("Two").performClick()
        column(2).row("Reeds").performClick()
        playFor(100)

        column(2).clickOn(R.id.write_all_bordered_button)
        // The expected counts show that this click left pond's one scene unselected, while border
        // kept all three selected.
        waitUntil { garden.stored().zones.map { zone -> zone.scenes.count { it.enabled } } == listOf(0, 3, 0) }

        // The last scene of a zone cannot be deleted.
        column(2).row("Reeds").clickOn(R.id.menu_icon_frame)
        // Reeds, pond's only scene, offers only its settings.
        assertEquals(listOf(R.id.menu_item_scene_settings), menuItems())

        // Deleting a written scene of one zone leaves the other zone's write button as it was.
        column(2).clickOn(R.id.write_all_bordered_button)
        column(1).row("One").clickOn(R.id.menu_icon_frame)
        choosePopupMenuItem(R.id.menu_item_delete_scene)
        dialog()!!.press(DialogInterface.BUTTON_POSITIVE)
        waitUntil { names(1) == listOf("Three", "Two") }
        val writeButtons = (1..2).map { column(it).findViewById<BorderedImageButton>(R.id.write_all_bordered_button)!!.state }
        // Both are expected active: border's two remaining scenes are selected, and the second
        // click in column 2 selected Reeds again.
        assertEquals(listOf(BorderedImageButton.State.ACTIVE, BorderedImageButton.State.ACTIVE), writeButtons)
    }
}

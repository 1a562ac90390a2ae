/*
 * Robolectric tests that drive the Design screen through its views after start(), and check each
 * rule twice where they can: once in what the views show and once in the project that stored()
 * reads back. Each test builds its state from taps, gestures and text typed into views, so the
 * order of clicks is the path the screen requires; a settings page must be opened before its
 * controls can be found. Home.pass, Home.idle and layOut run between steps so that posted work and
 * RecyclerView layout finish before children, toasts or the store are read.
 */
package design

import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.colour.Color2
import app.project.FixtureStyle
import com.gartaro.arcolis.R
import com.gartaro.arcolis.widget.ColourPicker
import design.Design.addEffect
import design.Design.agent
import design.Design.bus
import design.Design.openColourEditor
import design.Design.spinner
import design.Design.timesPage
import effect.EffectType
import effect.TimedEffect
import home.Home
import home.Home.choose
import home.Home.clickOn
import home.Home.layOut
import home.Home.popup
import home.Home.texts
import home.Home.gesture
import home.Home.v
import home.Home.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The rules the jobs of the Design screen rest on, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class DesignRulesTest : OnTheDesignScreen() {

    /**
     * Renders each adapter row and takes its first text. The spinner's last item is left out
     * (count - 1) because the tests choose that item to make a new scene rather than to show one.
     */
    private fun shownScenes() = main.spinner(R.id.spinner_scenes).let { spinner ->
        (0 until spinner.count - 1).map { spinner.adapter.getView(it, null, spinner).texts().first() }
    }

    @Test
    fun theRepeatIntervalRunsFromAMinuteToADayAndComesBackWhenRepeatIsSwitchedOnAgain() {
        start()
        val settings = openSceneSettings()
        settings.clickOn(R.id.main_calendar_triggers_frame)
        settings.clickOn(R.id.triggers_title_add_frame)
        settings.clickOn(R.id.trigger_repeating_time_switch)
        settings.clickOn(R.id.trigger_repeating_interval_picker)
        val slider = popup()
        // Read afresh on each call, so every assertion sees the trigger stored after the latest
        // gesture rather than a value captured once.
        val interval = { stored().zones[0].scenes.single().triggers.single().repeatingInterval }
        // Below the track's end, then above its start
        slider.gesture(slider.width / 2f, 250f)
        // A y of 250 lies below the track, so the slider clamps to its minimum of 60 000 ms, one
        // minute. A y of 20 lies above it and clamps to the maximum of 86 400 000 ms, one day or
        // 1440 minutes.
        assertEquals(60_000L, interval())
        slider.gesture(slider.width / 2f, 20f)
        assertEquals(86_400_000L, interval())

        // Switching repeat off stores a null interval. Switching it back on must restore the last
        // chosen day, not the one-minute minimum.
        settings.clickOn(R.id.trigger_repeating_time_switch)
        assertNull(interval())
        settings.clickOn(R.id.trigger_repeating_time_switch)
        assertEquals(86_400_000L, interval())
    }

    @Test
    fun aBlankOrCancelledNameKeepsTheSceneAndDeleteRemovesIt() {
        start()
        val scenes = main.spinner(R.id.spinner_scenes)
        // The last item adds a second scene, Scene 2, and selects it, so the rename and delete
        // below act on that scene.
        scenes.choose(scenes.count - 1)
        var settings = openSceneSettings()
        // A single space counts as blank, so saving it leaves the name Scene 2 as it was.
        settings.findViewById<EditText>(R.id.main_name_edit_text)!!.setText(" ")
        settings.clickOn(R.id.main_save_button)
        settings = openSceneSettings()
        // A real name that is typed and then cancelled must also leave both the spinner and the
        // store unchanged.
        settings.findViewById<EditText>(R.id.main_name_edit_text)!!.setText("Finale")
        settings.clickOn(R.id.main_cancel_button)
        assertEquals(listOf("Scene 1", "Scene 2"), shownScenes())
        assertEquals(listOf("Scene 1", "Scene 2"), stored().zones[0].scenes.map { it.name })

        // Delete removes the selected scene, Scene 2, from both the spinner and the stored zone.
        openSceneSettings().clickOn(R.id.main_delete_button)
        assertEquals(listOf("Scene 1"), shownScenes())
        assertEquals(listOf("Scene 1"), stored().zones[0].scenes.map { it.name })
    }

    @Test
    fun thePaletteTakesOnlyNewColoursAndLosesItsAddCellWhenFull() {
        // Sixteen greys and the full red the editor opens with
        (0 until 16).map { Color2(it * 16, it * 16, it * 16) }.plus(Color2(255, 0, 0))
                .forEach { agent.saveColour(FixtureStyle(0L, it)) }
        start()
        main.openColourEditor()
        val palette = main.v<RecyclerView>(R.id.recyclerview_colour_palette)
        val addCells = { (0 until palette.childCount).count { palette.getChildAt(it).findViewById<View>(R.id.add_image_view)!!.visibility == View.VISIBLE } }
        // The editor still shows the red, which the palette already holds, so this click must not
        // add a duplicate: the count stays 17 and one add cell remains.
        palette.findViewHolderForAdapterPosition(17)!!.itemView.performClick()
        Home.pass()
        window.layOut()
        assertEquals(17, agent.colours().size)
        assertEquals(1, addCells())

        // An 8 typed after the green's 0
        main.v<EditText>(R.id.textview_channel_green_slider_value).append("8")
        // Typing turns green 0 into 8, giving the new colour (255, 8, 0). Clicking the add cell
        // keeps it as the 18th colour, and with 18 colours the palette shows no add cell.
        palette.findViewHolderForAdapterPosition(17)!!.itemView.performClick()
        Home.pass()
        window.layOut()
        assertEquals(18, agent.colours().size)
        assertEquals(0, addCells())
    }

    @Test
    fun starredEffectsAreDeletedFromTheTopOfTheStarredGridOneAfterTheOther() {
        // Three effects are made through the agent before start, so the starred grid already holds
        // them when the add-effect panel opens.
        listOf("Slow", "Fast", "Bright").forEach { agent.createEffect(0L, EffectType.DYNAMIC_COLOUR_RAINBOW, 0L, it, 50, 0L, 10_000L, null, null) }
        start()
        window.clickOn(R.id.button_add_effect)
        window.layOut()
        val starred = main.v<RecyclerView>(R.id.recyclerview_starred_effects)
        val shown = { (0 until starred.childCount).map { starred.getChildAt(it).texts().first() } }
        // The bottom tile is remembered before any delete. Two deletes of the top tile must leave
        // only that tile, which shows that each delete takes the current first child.
        val last = shown().last()
        repeat(2) {
            // Each round opens the top tile's delete menu, confirms it, and lays out again so that
            // getChildAt(0) is the new top tile.
            starred.getChildAt(0).clickOn(R.id.imageview_delete_effect)
            Home.choosePopupMenuItem(R.id.menu_item_delete)
            window.layOut()
        }
        assertEquals(listOf(last), shown())
    }

    @Test
    fun cancelPutsBackTheSpeedAndAStarredEffectIsAddedFromTheStarredGrid() {
        start()
        main.addEffect(R.id.rainbow_dynamic_effect_frame)
        val speed = main.timesPage()
        // The drag to 80% of the track raises the progress. Cancel must then store this earlier
        // value in the effect's percent.
        val before = speed.progress
        speed.gesture(speed.width * 0.8f, speed.height / 2f)
        window.clickOn(R.id.cancel_view)
        assertEquals(before, (stored().zones[0].scenes.single().getEvents().single() as TimedEffect).percent)

        window.layOut()
        // Tapping the effect in the selector reopens its settings, and the speed bar there must
        // show the restored value.
        main.v<RecyclerView>(R.id.effect_selector_recycler_view).getChildAt(0).performClick()
        Home.idle()
        window.layOut()
        assertEquals(before, main.v<SeekBar>(R.id.seek_bar_speed).progress)
        // Starring and then saving adds the effect to the agent's effect list. The test waits
        // until that list fills before reading it.
        window.clickOn(R.id.cardview_starred_effect)
        window.clickOn(R.id.save_view)
        waitUntil { agent.getEffectList().isNotEmpty() }
        assertEquals(listOf("Rainbow"), agent.getEffectList().map { it.name })

        window.clickOn(R.id.button_add_effect)
        window.layOut()
        val starred = main.v<RecyclerView>(R.id.recyclerview_starred_effects)
        // A tap on the starred tile adds a second Rainbow to the same scene.
        starred.getChildAt(0).performClick()
        Home.idle()
        assertEquals(listOf("Rainbow", "Rainbow"), stored().zones[0].scenes.single().getEvents().map { it.name })
    }

    @Test
    fun aGroupsAddButtonTakesTheSelectionOnceAndWarnsWithoutOne() {
        start()
        val map = main.v<View>(R.id.fixture_surface_view)
        // The matrix fills the middle of the map
        map.gesture(map.width / 2f, map.height / 2f)
        // With only the tapped fixture selected, the new group holds exactly that one fixture.
        window.clickOn(R.id.button_add_group)
        window.layOut()
        val group = { stored().zones[0].groups.single().fixtures }
        assertEquals(1, group().size)
        // After select all, the group's add button takes in the whole selection. The group ends at
        // 3 fixtures, so the fixture it already held is not counted twice.
        window.clickOn(R.id.select_all_view)
        val add = { main.v<RecyclerView>(R.id.recyclerview_group_list).getChildAt(0).clickOn(R.id.group_add_image_view) }
        add()
        assertEquals(3, group().size)

        // A tap on the map's empty top right corner clears the selection, so the add button has
        // nothing to add and shows a toast instead.
        map.gesture(map.width - 40f, 40f)
        assertEquals(0, bus.selectedFixtures.size)
        // Reset so that the toast asserted below can only come from this add.
        ShadowToast.reset()
        add()
        assertEquals("Select fixtures on the map first", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aColourKeptForAnEffectsColourSlotGoesToTheSlotAlone() {
        start()
        main.addEffect(R.id.rainbow_dynamic_effect_frame)
        val slot = main.v<ColourPicker>(R.id.hue_picker_1)
        // A tap in the middle of the effect's first colour slot opens that slot's slider popup.
        slot.gesture(slot.width / 2f, slot.height / 2f)
        // The slot's slider: its advanced button opens the colour editor
        popup().let { it.gesture(it.width * 0.6f, 20f) }
        window.layOut()
        // Green goes from 0 to 8 in the editor, and accept applies the colour to the slot. The
        // scene still holds only the Rainbow, so no static-colour effect was added.
        main.v<EditText>(R.id.textview_channel_green_slider_value).append("8")
        main.v<View>(R.id.accept_button).performClick()
        Home.idle()
        assertEquals(8, slot.colour.green)
        assertEquals(listOf("Rainbow"), stored().zones[0].scenes.single().getEvents().map { it.name })
    }
}

/*
 * Robolectric tests that walk each job of the Design screen from the app's start: zone and scene
 * spinners, scene settings with a calendar trigger, adding an effect and setting its speed, the
 * timeline's snap and zoom, the colour editor's palette, fixture groups, and the map's colour
 * slider. Each test drives the views in the order the screen needs, then checks both what is shown
 * and what stored() reads back from the saved project. Home.pass, Home.idle, layOut and waitUntil
 * let posted or background work finish before views or the store are read.
 */
package design

import android.view.View
import android.widget.EditText
import android.widget.ViewSwitcher
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import colour.Color2
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.fixtures.fixturesurface.FixtureSurfaceView
import effect.ColourEffect
import effect.EffectType
import fixtures.FixtureMap
import design.Design.addEffect
import design.Design.agent
import design.Design.bus
import design.Design.openColourEditor
import design.Design.slideToRed
import design.Design.spinner
import design.Design.timesPage
import effect.TimedEffect
import home.Home
import home.Home.choose
import home.Home.clickOn
import home.Home.dialog
import home.Home.enter
import home.Home.layOut
import home.Home.popup
import home.Home.texts
import home.Home.gesture
import home.Home.mapColours
import home.Home.all
import home.Home.v
import home.Home.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import timeline.TimelineZoom

/** One test for each job of the Design screen (20 to 25), from the app's start. */
@RunWith(RobolectricTestRunner::class)
class DesignScreenTest : OnTheDesignScreen() {

    /**
     * Returns the first text of the scene spinner's selected row, which is the scene currently
     * shown.
     */
    private fun shownScene() = main.spinner(R.id.spinner_scenes).selectedView.texts().first()

    @Test
    fun zoneAndSceneSpinnersAndANewSceneFromTheLastItem() {
        start()
        // Choosing the second zone shows its own first scene. The zone's label is the last text of
        // the zone spinner's selected row.
        main.spinner(R.id.spinner_zones).choose(1)
        val scenes = main.spinner(R.id.spinner_scenes)
        assertEquals(listOf("Zone 1", "Scene 1"), listOf(main.spinner(R.id.spinner_zones).selectedView.texts().last(), shownScene()))
        // The spinner's last item makes a new scene named with the next number and shows it at
        // once. The scene is stored in zones[1], the zone chosen above.
        scenes.choose(scenes.count - 1)
        assertEquals("Scene 2", shownScene())
        assertEquals(listOf("Scene 1", "Scene 2"), stored().zones[1].scenes.map { it.name })
    }

    @Test
    fun sceneSettingsStoreANameAndARepeatingCalendarTrigger() {
        start()
        val settings = openSceneSettings()
        // The name is only typed here; it is kept when Save is clicked at the end.
        settings.findViewById<EditText>(R.id.main_name_edit_text)!!.setText("Opening")
        settings.clickOn(R.id.main_calendar_triggers_frame)
        settings.clickOn(R.id.triggers_title_add_frame)
        // Repeat has to be switched on before the interval picker is clicked, and that click opens
        // the slider popup read below.
        settings.clickOn(R.id.trigger_repeating_time_switch)
        settings.clickOn(R.id.trigger_repeating_interval_picker)
        val slider = popup()
        // The middle of the track, which runs between the slider's margins above its pointer: half of 1 to 1440
        slider.gesture(slider.width / 2f, (slider.height - 12) / 2f)
        // Backing out of the trigger page shows the trigger list, whose last row describes the new
        // trigger.
        settings.clickOn(R.id.trigger_title_back_frame)
        settings.layOut()
        // The middle of the 1 to 1440 minute range is shown as 720 min. It is stored in
        // milliseconds: 720 × 60 000 = 43 200 000.
        assertEquals("Time every 720 min until 00:00", settings.findViewById<RecyclerView>(R.id.triggers_recycler_view)!!.texts().last())
        settings.clickOn(R.id.triggers_title_back_frame)
        // Save keeps the name and the trigger together, so both the spinner and the store must
        // show Opening.
        settings.clickOn(R.id.main_save_button)

        assertEquals("Opening", shownScene())
        val scene = stored().zones[0].scenes.single()
        assertEquals("Opening", scene.name)
        assertEquals(720 * 60_000L, scene.triggers.single().repeatingInterval)
    }

    @Test
    fun addARainbowToTheSelectedFixtures() {
        start()
        main.addEffect(R.id.rainbow_dynamic_effect_frame)
        // Adding the effect opens its settings pages at once, and the stored Rainbow covers three
        // fixtures.
        assertTrue(main.v<View>(R.id.settings_page_selector).isShown)
        val effect = stored().zones[0].scenes.single().getEvents().single()
        assertEquals("Rainbow", effect.name)
        assertEquals(3, effect.fixtures.size)
    }

    @Test
    fun theTimesPageSetsTheSpeedAndTheTimelineCardsSnapAndZoomToFit() {
        start()
        main.addEffect(R.id.rainbow_dynamic_effect_frame)
        val pages = main.v<View>(R.id.settings_page_selector)
        val speed = main.timesPage()
        assertTrue(speed.isShown)
        // A drag to 80% of the speed bar's width sets the progress above 50.
        speed.gesture(speed.width * 0.8f, speed.height / 2f)
        window.clickOn(R.id.save_view)
        // Save closes the settings pages. The wait ends when the page selector is detached, and
        // only then is the stored percent compared.
        waitUntil { !pages.isAttachedToWindow }
        assertEquals(speed.progress, (stored().zones[0].scenes.single().getEvents().single() as TimedEffect).percent)
        assertTrue(speed.progress > 50)

        window.clickOn(R.id.display_timeline_view)
        window.layOut()
        val timeline = main.v<View>(R.id.timeline_view)
        // Turning snap on highlights the toggle's card background.
        timeline.clickOn(R.id.toggle_snap_view)
        assertEquals(ContextCompat.getColor(main, R.color.timeline_axis_button_background_highlighted),
                timeline.findViewById<CardView>(R.id.toggle_snap_view)!!.cardBackgroundColor.defaultColor)
        // Before the zoom the timeline ends at about 10 s, with a tolerance of 0.5 s.
        assertEquals(10_000.0, TimelineZoom.endMillis.toDouble(), 500.0)
        timeline.clickOn(R.id.zoom_to_fit_view)
        Home.pass()
        // The rainbow's five seconds fill the timeline
        assertEquals(5_000.0, TimelineZoom.endMillis.toDouble(), 500.0)

        // The toolbar's selector takes the screen back from the timeline to the layer list
        val switcher = main.v<ViewSwitcher>(R.id.layers_timeline_switcher)
        // After the timeline opened, the switcher shows child 1. A tap at a quarter of the
        // selector's width switches it back to child 0.
        assertEquals(1, switcher.displayedChild)
        val selector = main.v<View>(R.id.layer_timeline_selector)
        selector.gesture(selector.width / 4f, selector.height / 2f)
        assertEquals(0, switcher.displayedChild)
    }

    @Test
    fun theColourSliderOpensTheEditorWhosePaletteKeepsAColour() {
        start()
        main.openColourEditor()
        val channels = listOf(R.id.textview_channel_red_slider_value, R.id.textview_channel_green_slider_value,
                R.id.textview_channel_blue_slider_value).map { main.v<EditText>(it) }
        // The editor opens on full red, as its three channel fields show.
        assertEquals(listOf("255", "0", "0"), channels.map { it.text.toString() })
        val green = channels[1]
        green.text.clear()
        green.append("300")
        // 300 lies outside 0 to 255 and leaves the field empty, so the 128 typed next is the
        // field's whole value.
        assertEquals("", green.text.toString())
        green.append("128")

        val palette = main.v<RecyclerView>(R.id.recyclerview_colour_palette)
        // In an empty palette the first child is the add cell, and clicking it saves (255, 128, 0)
        // as the only colour.
        palette.getChildAt(0).performClick()
        window.layOut()
        assertEquals(listOf(Triple(255, 128, 0)), agent.colours().map { Triple(it.red, it.green, it.blue) })
        // The new colour takes the add cell's place, and the add cell moves on
        fun addIcon(position: Int) = palette.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.add_image_view)!!.visibility
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(addIcon(0), addIcon(1)))
        // A second colour, once the first one's change has settled: the cell that showed the add
        // icon shows the colour without it
        Home.pass()
        green.text.clear()
        green.append("64")
        // Cell 1 is now the add cell. Green 64 makes a second colour, so three cells follow: two
        // colours, then the add cell.
        palette.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Home.pass()
        window.layOut()
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.VISIBLE), (0..2).map(::addIcon))

        green.text.clear()
        green.append("10")
        // Tapping a kept colour loads it into the editor and replaces the 10 just typed, so green
        // reads 128 again.
        palette.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("128", green.text.toString())
        main.v<View>(R.id.accept_button).performClick()
        Home.idle()
        // Accept closes the editor, so no fragment with that tag is left.
        assertNull(main.supportFragmentManager.findFragmentByTag("AdvancedColourEditorFragment"))
        // Accept keeps the colour as the slider does: the matrix the slider was opened on gets it
        val kept = stored().zones[1].scenes.single().getEvents().single()
        // The kept colour becomes a basic static colour on one fixture in zones[1]'s single scene.
        assertEquals(EffectType.STATIC_COLOUR_BASIC to 1, kept.type to kept.fixtures.size)
    }

    @Test
    fun fixtureGroupsAreMadeOfTheSelectionRenamedChosenAndDeleted() {
        start()
        window.clickOn(R.id.button_add_group)
        // With nothing selected, the add-group button only shows this toast.
        assertEquals("Select fixtures on the map first", ShadowToast.getTextOfLatestToast())
        window.clickOn(R.id.select_all_view)
        // After select all, one group is made that holds all three fixtures.
        window.clickOn(R.id.button_add_group)
        window.layOut()
        val groups = main.v<RecyclerView>(R.id.recyclerview_group_list)
        groups.getChildAt(0).clickOn(R.id.group_menu_image_view)
        Home.choosePopupMenuItem(R.id.menu_item_edit)
        // The edit item opens a dialog, and the name entered there renames the group in both the
        // list and the store.
        dialog()!!.enter("Front")
        Home.idle()
        window.layOut()
        assertEquals(listOf("Front"), groups.texts())
        assertEquals(listOf("Front" to 3), stored().zones[0].groups.map { it.name to it.fixtures.size })

        // A tap on the map's empty top right clears the selection
        main.v<View>(R.id.fixture_surface_view).let { it.gesture(it.width - 40f, 40f) }
        assertTrue(bus.selectedFixtures.isEmpty())
        // Tapping the group's card selects its three fixtures again.
        groups.getChildAt(0).clickOn(R.id.group_card_view)
        assertEquals(3, bus.selectedFixtures.size)
        groups.getChildAt(0).clickOn(R.id.group_menu_image_view)
        // Delete from the group's menu empties both the list and the stored groups.
        Home.choosePopupMenuItem(R.id.menu_item_delete)
        window.layOut()
        assertEquals(0, groups.childCount)
        assertEquals(0, stored().zones[0].groups.size)
    }

    @Test
    fun theMapsColourSliderGivesTheSelectedFixturesAStaticColour() {
        start()
        val map = window.all(FixtureSurfaceView::class.java).single()
        // The screen points of the first two fixture components. Destructuring needs at least two
        // components on the map.
        val (first, second) = map.fixtureComponents.values.map { FixtureMap(map).onScreen(it.fixture) }
        // Tapping the first fixture selects it before the slider is opened at the second fixture.
        FixtureMap(map).tap(first)
        val red = listOf(255, 0, 0)
        val black = listOf(0, 0, 0)

        // The delete button (the left half of the top edge) keeps nothing: the scene plays again
        main.slideToRed(second.x, second.y).let { slider ->
            assertEquals(listOf(red, red, black), main.mapColours())
            // A tap at 40% of the width on the slider's top edge presses the delete button.
            slider.gesture(slider.width * 0.4f, 20f)
        }
        Home.pass()
        // After delete, the preview ends, the map goes dark again and no event is stored.
        assertEquals(listOf(black, black, black), main.mapColours())
        assertTrue(stored().zones[0].scenes.single().getEvents().isEmpty())

        // A tap on the slider's empty side keeps the colour
        main.slideToRed(second.x, second.y).let { it.gesture(2f, it.height / 2f) }
        Home.pass()
        window.layOut()
        // Keeping stores a single basic static colour, red, on the fixtures of the first two
        // components. The effect selector lists it as Static colour, and the map keeps the
        // preview's colours.
        val effect = stored().zones[0].scenes.single().getEvents().single() as ColourEffect
        assertEquals(EffectType.STATIC_COLOUR_BASIC, effect.type)
        assertEquals(listOf(Color2(255, 0, 0)), effect.colours)
        assertEquals(map.fixtureComponents.values.take(2).map { it.fixture.id }.toSet(), effect.fixtures.map { it.id }.toSet())
        assertEquals("Static colour", main.v<RecyclerView>(R.id.effect_selector_recycler_view).texts().first())
        assertEquals(listOf(red, red, black), main.mapColours())
    }
}

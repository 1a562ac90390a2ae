/*
 * Robolectric tests, in tablet layout with native graphics, of the scene wizard opened from the
 * Design screen's toolbar. Each test stores a project first, picks zones and effects in the
 * wizard's lists, and checks that the preview lights the map and reaches the simulated interface's
 * DMX output. Where the generate button is pressed, the test waits until the stored project holds
 * one scene per picked effect per zone, then reads their effects back. The zone rows' effect
 * counts and the button's label follow the picks.
 */
package design

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import colour.Color2
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import com.gartaro.arcolis.ui.mainactivity.MainActivity
import effect.ColourEffect
import effect.EffectType
import home.Home
import home.Home.clickOn
import home.Home.connectInterface
import home.Home.goTo
import home.Home.mapColours
import home.Home.openProject
import home.Home.playFor
import home.Home.row
import home.Home.settle
import home.Home.texts
import home.Home.v
import home.Home.waitUntil
import home.StoredProject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.xhl.SimulatedLightingInterface as Device

/** The scene wizard, opened from the Design screen's toolbar, on a tablet. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WizardTest {

    private lateinit var main: MainActivity
    private val garden = StoredProject("Garden")
    /**
     * Looked up on every use, because the wizard's container exists only after the toolbar button
     * opens it.
     */
    private val wizard get() = main.v<View>(R.id.wizard_fragment_container)
    private fun list(id: Int) = wizard.findViewById<RecyclerView>(id)!!
    /**
     * RGB triples for the first `fixtures` fixtures on universe 0, three channels each.
     */
    private fun device(fixtures: Int = 2) = Device.dmxValues(0).take(3 * fixtures).chunked(3)

    @Before
    fun tablet() = Home.tablet()

    @Test
    fun effectsPickedPerZonePreviewAndGenerateScenes() {
        val border = garden.zone()
        garden.fixtures(2, border)
        val amber = Color2(red = 255, green = 191, dimmer = 255)
        // A static amber effect is made through the agent, so the wizard's starred list already
        // shows it.
        ArcolisDesignerApplication.instance.evsaLio.agentController.createEffect(garden.project.id, EffectType.STATIC_COLOUR_BASIC, 0,
                "Amber glow", 0, 0, 5000, arrayListOf(amber), null)
        main = Home.start()
        main.openProject("Garden")
        main.connectInterface()
        main.goTo(R.id.nav_design)
        main.window.decorView.clickOn(R.id.imageview_wizard_screen)

        list(R.id.recyclerview_zones).row(border.name!!).performClick()
        list(R.id.recyclerview_preprogrammed_effects).row("Rainbow").performClick()
        playFor(1000)
        val rainbow = main.mapColours()
        // After one second of the rainbow preview no fixture is dark, and the device then catches
        // up with the map.
        assertFalse(listOf(0, 0, 0) in rainbow)
        settle { device() == rainbow }

        list(R.id.recyclerview_starred_effects).row("Amber glow").performClick()
        playFor(100)
        // The amber is previewed on both fixtures as red 255, green 191, blue 0.
        assertEquals(List(2) { listOf(255, 191, 0) }, main.mapColours())
        settle { device() == main.mapColours() }

        wizard.findViewById<View>(R.id.generate_scenes_full_button)!!.performClick()
        // Generation is awaited through the store. zones[1] is the border zone made above; index 0
        // holds the project's first zone.
        waitUntil { garden.stored().zones[1].scenes.size == 2 }
        val effects = garden.stored().zones[1].scenes.associate { scene -> scene.name to scene.timelines.single().effects.single() as ColourEffect }
        assertEquals(setOf("Rainbow", "Amber glow"), effects.keys)
        // The generated rainbow keeps its six colours, and the amber scene keeps its single
        // colour.
        assertEquals(6, effects["Rainbow"]!!.colours.size)
        assertEquals(listOf(amber), effects["Amber glow"]!!.colours)
    }

    @Test
    fun everyPreProgrammedEffectLightsItsPreview() {
        garden.fixtures(3)
        main = Home.start()
        main.openProject("Garden")
        main.connectInterface()
        main.goTo(R.id.nav_design)
        main.window.decorView.clickOn(R.id.imageview_wizard_screen)
        val effects = list(R.id.recyclerview_preprogrammed_effects)
        val dark = listOf(0, 0, 0)
        // Each effect is picked, previewed for eight frames 1.25 s apart (10 s in all), and then
        // unpicked, so only one effect is picked at a time.
        for (name in ArcolisDesignerApplication.instance.evsaLio.userSession.preProgrammedEffects.map { it.name }) {
            effects.row(name).performClick()
            val frames = (0 until 8).map { playFor(1250); main.mapColours().also { map -> settle { device(3) == map } } }
            // Passes if any frame lights every fixture; the effect's name labels a failure.
            assertTrue(name, frames.any { dark !in it })
            effects.row(name).performClick()
        }
    }

    @Test
    fun eachZoneKeepsItsOwnPicksAndAnEffectPickedForTwoZonesMakesTwoScenes() {
        val border = garden.zone()
        val pond = garden.zone()
        // Fixture ids per zone: one fixture in border and two in pond.
        val lamps = listOf(garden.fixtures(1, border), garden.fixtures(2, pond)).map { set -> set.map { it.fixture.id } }
        main = Home.start()
        main.openProject("Garden")
        main.goTo(R.id.nav_design)
        main.window.decorView.clickOn(R.id.imageview_wizard_screen)
        val zones = list(R.id.recyclerview_zones)
        val effects = list(R.id.recyclerview_preprogrammed_effects)
        // Reads the effect-count label on a zone's row.
        fun count(zone: String) = zones.row(zone).findViewById<TextView>(R.id.textview_effect_count)!!.text.toString()

        zones.row(border.name!!).performClick()
        effects.row("Rainbow").performClick()
        zones.row(pond.name!!).performClick()
        effects.row("Rainbow").performClick()
        effects.row("Warm white").performClick()
        playFor(100)
        // Picks are kept per zone: none for the first zone, one for border and two for pond.
        assertEquals(listOf("(0)", "(1)", "(2)"), garden.project.zones.map { count(it.name!!) })
        // The button counts one scene per picked effect per zone: 1 + 2 = 3.
        assertEquals("Generate 3 scenes", wizard.findViewById<TextView>(R.id.generate_scenes_full_button)!!.texts().single())

        wizard.findViewById<View>(R.id.generate_scenes_full_button)!!.performClick()
        // drop(1) skips the first zone, which has no picks.
        waitUntil { garden.stored().zones.drop(1).sumOf { it.scenes.size } == 3 }
        val scenes = garden.stored().zones.drop(1).map { zone -> zone.scenes.map { it.name to it.timelines.single().effects.single().fixtures.map { fixture -> fixture.id } } }
        // Each scene's single effect covers only the fixtures of its own zone, so the Rainbow
        // picked twice makes two separate scenes.
        assertEquals(listOf(listOf("Rainbow" to lamps[0]), listOf("Rainbow" to lamps[1], "Warm white" to lamps[1])), scenes)
    }
}

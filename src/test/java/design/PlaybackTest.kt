/*
 * Robolectric tests that play a stored rainbow scene on the Design screen in tablet layout, and
 * follow it in three places: the playback time label, the map's fixture colours and the simulated
 * interface's DMX output. The project and scene are stored before Home.start, and tablet() runs
 * before each test. settle waits until the device output matches what the map shows.
 */
package design

import android.view.View
import android.widget.TextView
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.mainactivity.MainActivity
import effect.EffectType
import home.Home
import home.Home.connectInterface
import home.Home.goTo
import home.Home.mapColours
import home.Home.openProject
import home.Home.playFor
import home.Home.settle
import home.Home.v
import home.StoredProject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.xhl.SimulatedLightingInterface as Device

/** Playback of a scene on the Design screen, on a tablet: play, stop, rewind, to the map and the device. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {

    private lateinit var main: MainActivity
    private val garden = StoredProject("Garden")

    private fun time() = main.v<TextView>(R.id.short_playback_time_text_view).text.toString()
    /**
     * Takes the first six channels of universe 0 in groups of three, one RGB triple for each of
     * the scene's two fixtures.
     */
    private fun device() = Device.dmxValues(0).slice(0..5).chunked(3)
    private fun press(button: Int) = main.v<View>(button).performClick()

    @Before
    fun tablet() = Home.tablet()

    @Test
    fun playStopAndRewindShowTheSceneOverTime() {
        garden.scene(garden.project.zones[0], "Sunrise", garden.fixtures(2), type = EffectType.DYNAMIC_COLOUR_RAINBOW)
        main = Home.start()
        main.openProject("Garden")
        main.connectInterface()
        main.goTo(R.id.nav_design)
        // The time label starts at zero, and the total label shows the scene's five seconds.
        assertEquals(listOf("0:00:00", "0:00:05"), listOf(time(), main.v<TextView>(R.id.short_total_time_text_view).text.toString()))
        val start = main.mapColours()
        settle { device() == start }

        press(R.id.play_button_zone)
        playFor(1500)
        assertEquals("0:00:01", time())
        val played = main.mapColours()
        assertNotEquals(start, played)
        settle { device() == played }

        // A second press on the play button stops playback: after one more second the time and the
        // colours are still those at 1.5 s.
        press(R.id.play_button_zone)
        playFor(1000)
        assertEquals(listOf("0:00:01", played), listOf(time(), main.mapColours()))

        // Rewind returns the time to 0:00:00 and the colours to the start, on both the map and the
        // device.
        press(R.id.rewind_button_zone)
        assertEquals(listOf("0:00:00", start), listOf(time(), main.mapColours()))
        settle { device() == start }
    }

    @Test
    fun pastItsEndTheSceneStartsAgain() {
        garden.scene(garden.project.zones[0], "Sunrise", garden.fixtures(2), type = EffectType.DYNAMIC_COLOUR_RAINBOW)
        main = Home.start()
        main.openProject("Garden")
        main.goTo(R.id.nav_design)
        press(R.id.play_button_zone)
        // The scene lasts 5 s, so 6.5 s of play wraps round to 1.5 s, which the label shows as
        // 0:00:01.
        playFor(6500)
        assertEquals("0:00:01", time())
    }
}

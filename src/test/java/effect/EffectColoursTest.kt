package effect

import app.project.Fixture
import app.project.Fixture.FixtureLayout
import app.project.Fixture.FixtureShape
import app.project.Fixture.FixtureSize
import colour.Color2
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import effects.KnightRiderEffect
import evsalio.EffectPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = ArcolisDesignerApplication::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EffectColoursTest {

    private val evsaLio get() = ArcolisDesignerApplication.instance.evsaLio
    private val red = Color2(255, 0, 0)
    private val green = Color2(0, 255, 0)
    private val blue = Color2(0, 0, 255)
    private val black = Color2()

    private fun fixture(width: Int, height: Int) = Fixture(1, "fx", null, FixtureLayout.MATRIX, width, height, "fx",
        null, 0f, 0f, FixtureShape.SQUARE, FixtureSize.L, 0, null, null)

    /** An effect as the app stores and loads it, 5 s long at speed 0, so one cycle spans the effect. */
    private fun effect(type: EffectType, colours: List<Color2>, parameters: List<Parameter>? = null) =
        evsaLio.agentController.createEffect(-1, type, -1, type.name, 0, 0, 5000, ArrayList(colours), parameters)

    /** The fixture's cell colours at each time, played as the app's EffectPlayer plays a scene. */
    private fun play(effect: BaseEffect, fixture: Fixture, vararg times: Long): List<List<Color2>> {
        var received = emptyList<Color2>()
        val player = EffectPlayer(evsaLio.camera)
        player.setFixtureReceivers(mapOf(fixture to object : ColourReceiver {
            override fun setColorsAt(colours: Array<Color2>, zIndex: Int) {
                received = colours.map { Color2(it.red, it.green, it.blue) }
            }
        }))
        effect.addFixture(fixture)
        player.addGroup(effects = listOf(effect), fixtures = listOf(fixture))
        player.setTime(0L)
        return times.map { player.advance(it); received }
    }

    @Test
    fun everyEffectTypeLightsTheFixtureAndMovesUnlessItIsStatic() {
        for (type in EffectType.values()) {
            val frames = play(effect(type, listOf(red, green, blue)), fixture(4, 4), 0, 1000, 2000, 3000, 4000)
            assertTrue("$type lights no cell: $frames", frames.all { frame -> frame.any { it != black } })
            when (type) {
                EffectType.STATIC_COLOUR_BASIC -> assertEquals(type.name, 1, frames.distinct().size)
                // Without a camera frame the camera effect shows its first colour on every cell.
                EffectType.MATRIX_CAMERA -> assertEquals(type.name, listOf(List(16) { red }), frames.distinct())
                else -> assertTrue("$type does not change: $frames", frames.distinct().size > 1)
            }
        }
    }

    @Test
    fun staticSpreadsItsColoursByItsPattern() {
        val frames = play(effect(EffectType.STATIC_COLOUR_BASIC, listOf(red, green, blue), StaticBasicEffect.parseParameters("OUTWARDS", "F")), fixture(5, 1), 0, 3000)
        assertEquals(List(2) { listOf(blue, green, red, green, blue) }, frames)
    }

    @Test
    fun chaserMovesOneCellPerTenthOfItsCycle() {
        // One cell of red over black on ten cells: its centre is at 10 × progress.
        val frames = play(effect(EffectType.DYNAMIC_COLOUR_CHASER, listOf(black, red), ColourChaserEffect.parseParams("0")), fixture(10, 1), 1250, 3250)
        assertEquals(listOf(listOf(2 to red), listOf(6 to red)), frames.map { f -> f.withIndex().filter { it.value != black }.map { it.index to it.value } })
    }

    @Test
    fun aFeatheredKnightRiderBandPastTheEdgeFadesAsItDoesInside() {
        // A band of half-width 50 (of 100) going one way from outside to outside: at 250 ms its
        // centre is 40 left of the fixture, at 2500 ms in its middle. Cell 0 then, and cell 9 now,
        // are 45.5 from the centre, so they show the same shade.
        val frames = play(effect(EffectType.MATRIX_KNIGHT_RIDER, listOf(black, red), KnightRiderEffect.createParams("100", "T", "T", "T")),
            fixture(10, 1), 250, 2500)
        assertTrue("$frames", kotlin.math.abs(frames[0][0].red - frames[1][9].red) <= 8)
    }

    @Test
    fun anEffectAddedToASceneStartsWithItsTypesColours() {
        val agent = evsaLio.agentController
        val project = agent.loadProject(agent.getProjectIdByName("Effects"))!!
        val scene = agent.addScene(project, project.zones[0], "Scene")
        for (type in EffectType.values()) {
            val effect = agent.addEffectOfType(project, scene, type, null, type.name, emptySet())!!.getLastEffect() as ColourEffect
            assertEquals(type.name, effect.defaultColours, effect.colours)
        }
    }
}

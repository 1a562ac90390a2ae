package dmx.address

import app.dialog.FixtureDetails
import app.project.Fixture.FixtureLayout
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import lighting.patch.FixturePatch
import lighting.patch.FixturePatch.PatchStatus
import lighting.ssl.LightChannel
import lighting.ssl.SslLibrary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ArcolisDesignerApplication::class)
class FixturePatchingTest {

    private val agent get() = ArcolisDesignerApplication.instance.evsaLio.agentController
    private val rgb = SslLibrary(libraryName = "RGB", channels = arrayListOf(LightChannel.getRed(), LightChannel.getGreen(), LightChannel.getBlue()))

    @Test
    fun newFixturesArePatchedToFreeAddressesAndAClashIsRefused() {
        val project = agent.loadProject(agent.getProjectIdByName("Patching"))!!
        val dmx = FixturePatch.getAllTypes().single()

        // As the add-fixture dialog hands them on: count, profile, width and height (cells), output.
        agent.createFixtures(project, null, FixtureDetails(FixtureLayout.STRIP, 2, rgb, 2, 1, dmx)) {}
        // Two of 252 channels: the second would straddle universes 1 and 2, so it starts universe 2.
        agent.createFixtures(project, null, FixtureDetails(FixtureLayout.MATRIX, 2, rgb, 12, 7, dmx)) {}

        val patches = listOf(DmxPatch(1, 0), DmxPatch(1, 6), DmxPatch(1, 12), DmxPatch(2, 0))
        assertEquals(patches, project.fixtures.map { it.patch })
        assertEquals(patches, agent.loadProject(project.id)!!.fixtures.sortedBy { it.id }.map { it.patch })

        // What the dialog then allows: 248 and 260 addresses are left, so 300 fit only once the
        // others are unpatched, and 513 never fit one universe.
        assertEquals(PatchStatus.PATCHABLE, dmx.validate(project.fixtures, 40, 6))
        assertEquals(PatchStatus.CURRENTLY_NOT_POSSIBLE, dmx.validate(project.fixtures, 1, 300))
        assertEquals(PatchStatus.IMPOSSIBLE, dmx.validate(project.fixtures, 1, 513))

        // Re-patching the first fixture: its own addresses and free ones are offered, none that
        // clash with the others (6..263) and none past the end of a universe.
        val first = listOf(project.fixtures[0])
        assertTrue(FixturePatch.hasConflict(project.fixtures, first))
        val starts = DmxFixturePatch.allocate(project.fixtures, first).findFreeStarts(first, true)
        assertEquals((0..0) + (264..506) + (764..1018), starts.sorted())
    }
}

/*
 * Exercises the agent controller under Robolectric by building projects through it and loading
 * them back by id. Every test compares the stored project with what it built, and some also
 * compare the Project object it still holds. The helpers wrap the agent calls the tests repeat.
 * addFixtures creates auto-patched RGB fixtures. components wraps fixtures as the FixtureComponent
 * set that the move, group, rename and delete calls take. address reads a fixture's DMX address.
 * Both getters read the application singleton on every access, so each test uses the agent of the
 * app it runs in.
 */
package evsalio

import app.dialog.FixtureDetails
import app.project.Fixture
import app.project.FixtureStyle
import app.project.Project
import colour.Color2
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import dmx.address.DmxFixturePatch
import dmx.address.DmxPatch
import effect.ColourEffect
import effect.EffectType
import fixture.FixtureComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import schedule.CalendarTrigger
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = ArcolisDesignerApplication::class)
class AppProjectAgentTest {

    private val evsaLio get() = ArcolisDesignerApplication.instance.evsaLio
    private val agent get() = evsaLio.agentController

    /**
     * The tests rely on getProjectIdByName giving the id of a stored project with that name, even
     * on an empty store. Otherwise the !! throws. The loaded name "Show" is checked later, when
     * the project is read back.
     */
    private fun newProject(name: String = "Show"): Project = agent.loadProject(agent.getProjectIdByName(name))!!

    /** Adds [count] RGB fixtures, auto-patched over DMX, as the add-fixture dialog asks. */
    private fun addFixtures(project: Project, count: Int): List<Fixture> {
        // The agent hands the created fixtures to this callback as well as returning them. The
        // assertion below checks that both are the same list.
        var called: List<Fixture>? = null
        // count fixtures of SINGLE layout with the RGB profile. The DmxFixturePatch() argument
        // makes each one auto-patched rather than given a fixed address.
        val made = agent.createFixtures(project, null,
                FixtureDetails(Fixture.FixtureLayout.SINGLE, count, SslProfileManager.getRgbProfile(), 1, 1, DmxFixturePatch())) { called = it }
        assertEquals(made, called)
        return made
    }

    /**
     * Each fixture is wrapped with the app context and device info, and the result is returned as
     * a Set.
     */
    private fun components(vararg fixtures: Fixture) =
            fixtures.map { FixtureComponent(evsaLio.context, it, evsaLio.deviceInfo) }.toSet()

    /**
     * Throws if the fixture's patch is null or is not a DmxPatch.
     */
    private fun address(fixture: Fixture) = (fixture.patch as DmxPatch).getAddress()

    @Test
    fun projectWithItsContentIsLoadedBack() {
        val project = newProject()
        // addZone reports success as a Boolean. The new zone sits at index 1, after the global
        // zone at index 0.
        assertTrue(agent.addZone(project, 1))
        val zone = project.zones[1]
        // The three fixtures come from two calls, yet their addresses run on as 0, 3, 6.
        // Auto-patching therefore counts fixtures already in the project, not only those of the
        // current call.
        val fixtures = addFixtures(project, 2) + addFixtures(project, 1)
        // Auto-patching: each fixture starts where the one before ends (RGB: 3 channels).
        assertEquals(listOf(0, 3, 6), fixtures.map { address(it) })
        // Only fixture 0 moves to the new zone. Below, that zone lists just fixture 0, while its
        // group also holds fixture 2.
        agent.moveFixturesToZone(project, components(fixtures[0]), zone)
        agent.createGroup(project, zone, 1, components(fixtures[0], fixtures[2]))
        val scene = agent.addScene(project, zone, "Opening")
        // Only the red channel is set, to 200, and the effect covers fixture 1 only.
        agent.addEffectOfType(project, scene, EffectType.STATIC_COLOUR_BASIC, Color2(red = 200), "Red", components(fixtures[1]))
        val trigger = agent.createCalendarTrigger(project, scene)
        // An offset of 3 600 000 ms is one hour. It is read back as the trigger's time.
        trigger.setOffset(3_600_000L)
        trigger.setDayType(CalendarTrigger.DayType.EVERY_WEEK)
        assertTrue(agent.setCalendarTrigger(project, 0L, trigger))

        // Reloading by id reads the stored state, so each check below tests that one step above
        // was saved.
        val loaded = agent.loadProject(project.id)!!
        assertEquals(listOf("Show"), listOf(loaded.name))
        assertEquals(project.zones.map { it.name }, loaded.zones.map { it.name })
        assertEquals(listOf(0, 3, 6), loaded.fixtures.map { address(it) })
        val loadedZone = loaded.zones[1]
        assertEquals(listOf(fixtures[0].id), loadedZone.fixtures.map { it.id })
        assertEquals(listOf(fixtures[0].id, fixtures[2].id), loadedZone.groups.single().fixtures.map { it.id })
        val loadedScene = loadedZone.scenes.single()
        assertEquals("Opening", loadedScene.name)
        val loadedTrigger = loadedScene.triggers.single()
        assertEquals(listOf(3_600_000L, CalendarTrigger.DayType.EVERY_WEEK), listOf(loadedTrigger.time, loadedTrigger.dayType))
        val effect = loadedScene.timelines.single().effects.single() as ColourEffect
        assertEquals("Red", effect.name)
        assertEquals(200, effect.colours.single().red)
        assertEquals(listOf(fixtures[1].id), effect.fixtures.map { it.id })
    }

    @Test
    fun projectIsRenamedCopiedAndDeleted() {
        val project = newProject()
        addFixtures(project, 1)
        agent.addScene(project, project.zones[0], "Intro")
        assertTrue(agent.renameProject(project, "Renamed"))
        assertEquals("Renamed", agent.loadProject(project.id)!!.name)

        // The copy is made from a fresh load of the renamed project. It gets a new id but keeps
        // the new name, the fixture and the scene.
        val copy = agent.getProjectCopy(agent.loadProject(project.id)!!)
        assertNotEquals(project.id, copy.id)
        assertEquals("Renamed", copy.name)
        assertEquals(1, copy.fixtures.size)
        assertEquals("Intro", copy.zones[0].scenes.single().name)
        // Two projects now exist, the original and the copy, so getProjectCopy also stores the
        // copy.
        assertEquals(2, agent.listAllProjects().size)

        assertTrue(agent.deleteProject(project))
        assertNull(agent.loadProject(project.id))
        // Deleting or renaming a project that is already gone returns false rather than throwing.
        assertFalse(agent.deleteProject(project))
        assertFalse(agent.renameProject(project, "Gone"))
        // After the delete, the copy is the only project left.
        assertEquals(listOf(copy.id), agent.listSparseProjects()!!.map { it.id })
    }

    @Test
    fun fixturesArePatchedMovedRenamedAndDeleted() {
        val project = newProject()
        agent.addZone(project, 1)
        agent.addZone(project, 2)
        val (a, b) = addFixtures(project, 2)
        // Patches are paired with fixtures by position: a takes the first and b the second.
        agent.patchFixtures(project.id, listOf(a, b), listOf(DmxPatch(1, 100), DmxPatch(2, 7)))
        // b goes from zone 1 to zone 2, a to the global zone it is already in.
        agent.moveFixturesToZone(project, components(b), project.zones[1])
        // The second move takes b out of zone 1; below, zone 1 is empty.
        agent.moveFixturesToZone(project, components(b), project.zones[2])
        agent.moveFixturesToZone(project, components(a), project.zones[0])
        agent.renameFixtures(project, components(a), "Wash")
        var loaded = agent.loadProject(project.id)!!
        assertEquals(listOf(DmxPatch(1, 100), DmxPatch(2, 7)), loaded.fixtures.map { it.patch })
        val zoneIds = { p: Project -> p.zones.map { z -> z.fixtures.map { it.id }.sorted() } }
        // The global zone at index 0 still lists both fixtures, while zone 2 lists only b.
        assertEquals(listOf(listOf(a.id, b.id), listOf(), listOf(b.id)), zoneIds(loaded))
        // The agent updated the Project it was given as well as the store, so memory and storage
        // agree.
        assertEquals(zoneIds(loaded), zoneIds(project))
        assertEquals("Wash", loaded.fixtures[0].name)

        // Too few patches: the old patches are cleared and nothing is patched.
        try {
            // One patch for two fixtures is too few, and the call throws a RuntimeException that
            // the catch swallows.
            agent.patchFixtures(project.id, listOf(a, b), listOf(DmxPatch(1, 0)))
            fail()
        } catch (expected: RuntimeException) {
        }
        // Both stored patches are now null, so the old patches were cleared before the count was
        // found short.
        assertEquals(listOf(null, null), agent.loadProject(project.id)!!.fixtures.map { it.patch })

        agent.deleteFixtures(project, components(a))
        loaded = agent.loadProject(project.id)!!
        // Deleting a removes it from the stored project and from the in-memory one alike.
        assertEquals(listOf(b.id), loaded.fixtures.map { it.id })
        assertEquals(listOf(b.id), project.fixtures.map { it.id })
    }

    @Test
    fun paletteColourIsFoundAgain() {
        val colour = Color2(red = 10, green = 20, blue = 30, amber = 40)
        assertNull(agent.findColour(colour))
        // An id of -1L adds a new entry. The id it is given comes back later as saved.type.
        agent.saveColour(FixtureStyle(-1L, colour))
        val saved = agent.findColour(colour)!!
        assertEquals(listOf(saved.type), agent.colours().map { it.type })
        // Matching compares every channel, so the same red, green and blue without the amber is
        // not found.
        assertNull(agent.findColour(Color2(red = 10, green = 20, blue = 30)))
        // Saving under a saved colour's id replaces it.
        agent.saveColour(FixtureStyle(saved.type, Color2(green = 5)))
        assertNull(agent.findColour(colour))
        // Only one colour remains after saving under the same id, and it has the new green of 5.
        assertEquals(listOf(5), agent.colours().map { it.green })
    }

    @Test
    fun builtInProfilesAreMadeOnce() {
        // With the directory reset, the next refreshProfiles has to make the built-in profiles.
        SslProfileManager.setProfileDirectory(null)
        evsaLio.notifier.refreshProfiles()
        // Refreshing twice still leaves five profiles and five files, not ten, so existing
        // profiles are not made again.
        evsaLio.notifier.refreshProfiles()
        val names = listOf("RGB", "RGBA", "RGBW", "RGBWA", "Dimmer")
        assertEquals(names, agent.listScenes().map { it.libraryName })
        // Channel counts follow the names in order: RGB 3, RGBA 4, RGBW 4, RGBWA 5, Dimmer 1.
        assertEquals(listOf(3, 4, 4, 5, 1), agent.listScenes().map { it.channelCount })
        val files = SslProfileManager.getOrCreateProfileDirectory()!!.listFiles()!!.map(File::getName)
        assertEquals(5, files.size)
        assertTrue(files.all { it.endsWith(".ssl2") })
    }
}

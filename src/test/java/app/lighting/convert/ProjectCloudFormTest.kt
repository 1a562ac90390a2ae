/*
 * Checks that XMLProjectConvertor carries a whole project out and back: a project is built in
 * memory, written as base64 or plain XML, parsed again, and both copies are compared through
 * described(). described() flattens a project into one text line per fixture and per zone, with
 * the zone's groups, scenes, triggers, timelines and effects nested inside its line, so any
 * difference shows up in the failing assertEquals. The second test rewrites the XML's tag names
 * before parsing, so the reader must also accept them in that form.
 */
package app.lighting.convert

import app.project.Fixture
import app.project.Fixture.FixtureLayout
import app.project.Fixture.FixtureShape
import app.project.Fixture.FixtureSize
import app.project.FixtureEffects
import app.project.FixtureGroup
import app.project.MatrixArrangement
import app.project.Project
import app.project.Zone
import app.project.ZoneColour
import colour.Color2
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import dmx.address.DmxPatch
import effect.ColourEffect
import effect.RainbowEffect
import effect.StaticBasicEffect
import effect.TimedEffect
import effects.MatrixFireEffect
import lighting.ssl.LightChannel
import lighting.ssl.SslLibrary
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import schedule.CalendarTrigger
import schedule.Schedule
import java.util.Base64
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = ArcolisDesignerApplication::class)
class ProjectCloudFormTest {

    private val rgb = SslLibrary(libraryName = "RGB", channels = arrayListOf(LightChannel.getRed(), LightChannel.getGreen(), LightChannel.getBlue()))

    /**
     * The uid also serves as the name, and the position comes from the size, so each fixture
     * differs in most fields: the 8 × 1 strip sits at (80, -5), the 4 × 3 panel at (40, -15).
     */
    private fun fixture(uid: String, zone: Zone?, layout: FixtureLayout, width: Int, height: Int, patch: DmxPatch) =
        Fixture(-1, uid, zone, layout, width, height, uid, rgb, width * 10f, height * -5f,
            FixtureShape.SQUARE, FixtureSize.L, 90, MatrixArrangement.fromIndex(1), patch)

    /**
     * Every effect gets the same two colours, times and speed; the second colour also sets white,
     * amber and dimmer, so the round trip has to keep those channels as well as red, green and
     * blue.
     */
    private fun timeline(uid: String, effect: ColourEffect, vararg fixtures: Fixture) = FixtureEffects(-1, uid).apply {
        effect.setColours(listOf(Color2(255, 0, 0), Color2(0, 40, 255, white = 7, amber = 9, dimmer = 200)))
        effect.setTimes(1000, 9000, 500, 1500)
        (effect as? TimedEffect)?.setSpeedPercent(40)
        effect.addFixtures(fixtures.toList())
        addEffect(effect)
    }

    /** Everything of a project that the cloud form carries, in the project's order. */
    private fun Project.described(): String = (fixtures.sortedBy { it.dasUid }.map {
        // Fixtures and each zone's fixture uids are sorted, so the order in which parsing adds
        // them does not matter. For triggers, only the text after the first comma is compared.
        listOf(it.dasUid, it.name, it.layout, it.width, it.height, it.patch, it.additionalZone?.dasUid, it.sslLibrary?.libraryName,
            it.sslLibrary?.channels?.map { c -> c.name }, it.posX, it.posY, it.shape, it.size, it.rotation, it.matrixArrangement)
    } + zones.map { z ->
        listOf(z.dasUid, z.name, z.isVisible, z.colour, z.fixtures.map { it.dasUid }.sorted(), z.groups.map { g -> g.name + g.fixtures.map { it.dasUid } },
            z.scenes.map { s ->
                listOf(s.dasuid, s.name, s.level, s.priority, s.label, s.enabled, s.triggers.map { it.toString().substringAfter(",") },
                    s.timelines.map { t -> t.effects.map { e ->
                        listOf(t.dasuid, e.type, e.name, e.level, e.startTime, e.endTime, e.fadeInDuration, e.fadeOutDuration,
                            (e as? TimedEffect)?.percent, e.parameters?.map { it.describe() }, (e as ColourEffect).colours, e.fixtures.map { it.dasUid })
                    } })
            })
    }).joinToString("\n")

    @Test
    fun projectGoesToTheCloudFormAndBackUnchanged() {
        val project = Project(-1, "Show", Calendar.getInstance())
        project.addZone(Zone(-1, "zone-global", "Global", isVisible = true))
        val stage = Zone(-1, "zone-stage", "Stage", colour = ZoneColour.fromIndex(3))
        project.addZone(stage)
        val strip = fixture("fx-strip", stage, FixtureLayout.STRIP, 8, 1, DmxPatch(1, 0))
        val panel = fixture("fx-panel", null, FixtureLayout.MATRIX, 4, 3, DmxPatch(2, 100))
        project.addFixture(strip)
        project.addFixture(panel)
        stage.addGroup(FixtureGroup(-1, "group-1", "Front", arrayListOf(strip)))

        // Priority, level and enabled are all set away from their defaults, so a field the XML
        // drops would change the description.
        val evening = Schedule(-1, "scene-evening", "Evening", priority = 3, level = 2, enabled = false)
        evening.addTrigger(CalendarTrigger(-1, CalendarTrigger.TriggerType.SUNSET, -1_800_000,
            CalendarTrigger.DayType.EVERY_WEEK_BETWEEN_DAYS, 1, 5, 11, 1, 2, 28, 900_000, 79_200_000))
        evening.addTimeline(timeline("tl-static", StaticBasicEffect(-1, "Wash", 100f, arrayOf("OUTWARDS", "F")), strip))
        evening.addTimeline(timeline("tl-rainbow", RainbowEffect(-1, "Rainbow", 0f, arrayOf("60", "20", "L")), strip, panel))
        // The third argument runs 100, 0 and -200 across the three effects, and the fire effect
        // has an empty parameter array, so zero, negative and empty values must all come back
        // unchanged.
        evening.addTimeline(timeline("tl-fire", MatrixFireEffect(-1, "Fire", -200f, arrayOf()), panel))
        stage.addScene(evening)
        // This scene keeps its defaults except a label that holds the other scene's uid.
        stage.addScene(Schedule(-1, "scene-late", "Late", label = "scene-evening"))

        // As SyncBridge.buildMessage gives it to ProjectSyncer, and the cloud's XML back to resolveTitle.
        val cloudForm = XMLProjectConvertor.projectToBase64(project)
        // parseProject takes plain XML text, so the base64 form is decoded as UTF-8 first.
        val xml = String(Base64.getDecoder().decode(cloudForm), Charsets.UTF_8)
        // The !! turns a failed parse, which comes back as null, into a test failure.
        val back = XMLProjectConvertor.parseProject("Show", xml, ArcolisDesignerApplication.instance.evsaLio.notifier)!!

        assertEquals(project.described(), back.described())
    }

    @Test
    fun aProjectWithTheOlderBeamTagsLoads() {
        val project = Project(-1, "Show", Calendar.getInstance())
        project.addZone(Zone(-1, "zone-global", "Global", isVisible = true))
        val stage = Zone(-1, "zone-stage", "Stage")
        project.addZone(stage)
        val strip = fixture("fx-strip", stage, FixtureLayout.STRIP, 8, 1, DmxPatch(1, 0))
        project.addFixture(strip)
        val scene = Schedule(-1, "scene-1", "Wash")
        scene.addTimeline(timeline("tl-static", StaticBasicEffect(-1, "Wash", 100f, arrayOf("OUTWARDS", "F")), strip))
        stage.addScene(scene)

        // As an older version wrote it: BEAMS and BEAM for DASTLBEAMS and DASTLBEAM.
        val xml = XMLProjectConvertor.projectToXml(project).replace("DASTLBEAM", "BEAM")
        // The rewritten XML goes through the same parse, so an equal description shows the older
        // tags give the same project.
        val back = XMLProjectConvertor.parseProject("Show", xml, ArcolisDesignerApplication.instance.evsaLio.notifier)!!

        assertEquals(project.described(), back.described())
    }
}

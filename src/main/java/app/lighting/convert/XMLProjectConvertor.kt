/*
 * Converts lighting projects and effect lists between the app's model objects and the Arcolis XML
 * node classes that XStream reads and writes, and wraps a written project as Base64. Parsing a
 * project first rewrites the raw text so legacy layouts fit the node classes. It then builds the
 * fixtures of each patch, then the zones, and last each zone's groups and scenes, finding fixtures
 * by normalised uid throughout. Writing goes the other way: fixtures are grouped by their SSL
 * library into PATCH nodes, and zones carry fixture, group and scene data that refers to fixtures
 * by uid. Imported model objects get -1 as their id.
 */
package app.lighting.convert

import evsalio.SslProfileManager
import evsalio.UidGenerator

import android.util.Base64

import app.calendar.TagLogger
import app.calendar.formatArgbHex

import app.extensions.normalizeUid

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

import effect.BaseEffect
import effect.BooleanParameter
import effect.ChoiceParameter
import effect.ColourChaserEffect
import effect.ColourEffect
import effect.CurveEffect
import effect.EffectType
import effect.IntParameter
import effect.Parameter
import effect.RainbowEffect
import effect.SideParameter
import effect.SparkleEffect
import effect.StaticBasicEffect
import effect.TimedEffect

import effects.BouncingEffect
import effects.BurstEffect
import effects.KnightRiderEffect
import effects.MatrixCameraEffect
import effects.MatrixFireEffect
import effects.MatrixGraphEffect
import effects.MatrixRainEffect
import effects.MatrixSweepEffect
import effects.RandomFillEffect
import effects.SweepArcEffect

import lighting.ssl.SslLibrary

import dmx.address.DmxPatch

import schedule.CalendarTrigger
import schedule.Schedule
import schedule.indexOfName

import com.gartaro.arcolis.model.xml.nodes.XMLBeam
import com.gartaro.arcolis.model.xml.nodes.XMLCalendarTrigger
import com.gartaro.arcolis.model.xml.nodes.XMLFixture
import com.gartaro.arcolis.model.xml.nodes.XMLGroup
import com.gartaro.arcolis.model.xml.nodes.XMLPatch
import com.gartaro.arcolis.model.xml.nodes.XMLProjectDLMFile
import com.gartaro.arcolis.model.xml.nodes.XMLScene
import com.gartaro.arcolis.model.xml.nodes.XMLTimeline
import com.gartaro.arcolis.model.xml.nodes.XMLZone
import com.gartaro.arcolis.model.xml.nodes.effect.XMLColour
import com.gartaro.arcolis.model.xml.nodes.effect.XMLEffect
import com.gartaro.arcolis.model.xml.nodes.effect.XMLEffectParam
import com.gartaro.arcolis.model.xml.nodes.effect.XMLEffects

import java.io.InputStream
import java.util.HashMap

/**
 * Converts projects and effects between the app model and Arcolis XML.
 *
 * - Normalises legacy Arcolis XML into the structure expected by XStream.
 * - Maps XML to model objects and model objects to XML.
 * - Encodes projects as Base64 XML strings.
 */
object XMLProjectConvertor : ArcolisXmlConfig() {
    /**
     * Tag for the debug and error log entries written by parseProject.
     */
    private const val TAG = "XMLProjectConvertor"

    // ---------------------------------------------------------------------
    // XML → model helpers
    // ---------------------------------------------------------------------

    /**
     * Convert a parsed XML project into a Project.
     */
    private fun fromXmlProject(name: String, project: XMLProjectDLMFile, profileModel: SslProfileManager): Project {
        // The project gets id -1 and the import time as its calendar value. Its name comes from
        // the caller, not from the XML.
        val yProject = Project(-1, name, java.util.Calendar.getInstance())
        // Keyed by normalised DASTLUID, so every reference elsewhere in the file must normalise
        // the same way to find its fixture. A uid repeated across patches keeps only the last
        // fixture built.
        val fixturesByUid = HashMap<String, Fixture>()
        // Add the libraries and fixtures. Each patch has its own SSL library.
        project.PATCHES?.patchList?.forEach { patch ->
            val lib = patch.SSLLIBRARY
            // A patch without an SSLLIBRARY node is skipped whole, so its fixtures never enter the
            // project.
            if (lib != null ) {
                // Register the library
                val newLibrary = ArcolisProfileConverter.fromXmlLibrary(lib)
                // The library is registered with the profile manager before its fixtures are
                // built, and each fixture keeps newLibrary as converted.
                profileModel.resolveProfile(newLibrary)
                // Build the fixtures of the patch. They are assigned to the zones later.
                val fixtures = patch.FIXTURES.fixtureList ?: listOf()
                fixtures.forEach {
                    val layout = FixtureLayout.fromValue(it.TYPE.toInt())
                    // The stored SHAPE value is passed through the layout's resolveShape, so the
                    // layout has the final say on the fixture's shape.
                    val shape = layout.resolveShape(FixtureShape.fromValue(it.SHAPE))
                    // A DmxPatch is created only when both UNIVERS and ADDRESS are present.
                    // toXmlFixture writes both as null for a fixture without a DmxPatch, and that
                    // reads back here as no patch.
                    val fixture = Fixture(
                        id = -1L,
                        dasUid = it.DASTLUID.normalizeUid(),
                        zone = null,
                        layout = layout,
                        width = it.WIDTH.toInt(),
                        height = it.HEIGHT.toInt(),
                        name = it.NAME,
                        sslLibrary = newLibrary,
                        posX = it.POSX.toFloat(),
                        posY = it.POSY.toFloat(),
                        shape = shape,
                        size = FixtureSize.fromValue(it.SIZE),
                        rotation = it.ROTATIONDEGREES.toInt(),
                        matrixArrangement = MatrixArrangement.fromIndex(it.MATRIXARRANGEMENT),
                        patch = if (it.UNIVERS != null && it.ADDRESS != null) DmxPatch(it.UNIVERS.toInt(), it.ADDRESS.toInt()) else null
                    )
                    // Fixtures start with no zone; the zone loop below assigns them through this
                    // map.
                    fixturesByUid[it.DASTLUID.normalizeUid()] = fixture
                }
            }
        }
        // Add the zones and assign the fixtures to them
        project.DASTLZONES?.zoneList?.forEachIndexed { index, zone ->
            val projectZone = fromXmlZone(index, zone)
            // Zones are added in file order, and the group and scene pass below finds each zone
            // again by its index.
            yProject.addZone(projectZone)
            // Fixtures are not assigned to a visible zone
            zone.FIXTURES?.fixtureList?.forEach { fixture ->
                fixturesByUid[fixture.DASTLUID.normalizeUid()]?.let { fixturedb ->
                    if (!projectZone.isVisible) {
                        // Only the first zone is visible (see fromXmlZone). Fixtures listed under
                        // it stay unassigned, while fixtures listed under any later zone are
                        // assigned to that zone.
                        fixturedb.assignZone(projectZone)
                    }
                }
            }
        }
        // Fixtures are added only after zone assignment, in HashMap iteration order rather than
        // file order.
        fixturesByUid.values.forEach {
            yProject.addFixture(it)
        }
        // Now the groups and scenes
        project.DASTLZONES?.zoneList?.forEachIndexed { index, zone ->
            var z = yProject.zones[index]
            // All groups and schedules are associated with this particular zone.
            zone.DASTLGROUPS?.groupList?.forEach { g ->
                z.addGroup(fromXmlGroup(g, fixturesByUid))
            }
            // Each scene also receives the zone's whole XML scene list, so its jump target can be
            // resolved by index. Groups and scenes both look fixtures up in the same uid map.
            zone.DASTLSCENES?.sceneList?.forEach { s ->
                z.addScene(fromXmlScene(s, fixturesByUid, zone.DASTLSCENES?.sceneList ?: emptyList()))
            }
        }
        return yProject
    }

    // Files with PATCH nodes but no PATCHES node get a PATCHES node around all PATCH nodes.
    // Inside it, a new PATCH node is started before each further SSLLIBRARY node and before
    // each further FIXTURES node, so that they end up in separate PATCH nodes.
    // Legacy tag names are renamed afterwards.
    private fun normalizeXml(xml: String): String {
        // All edits are made in place on one builder, so every index below refers to the builder's
        // current text.
        val b = StringBuilder(xml)
        // Every PATCH and PATCHES node added here carries DASTLNB="0".
        val patchOpen = "<PATCH DASTLNB=\"0\">"
        val patchesClose ="</PATCHES>"
        val patchesOpen = "<PATCHES DASTLNB=\"0\">"
        val patchClose ="</PATCH>"
        val libOpen =  "<SSLLIBRARY SSLNAME"
        val fixOpen = "<FIXTURES DASTLNB"
        // "<PATCHES DASTLNB" cannot match "<PATCH DASTLNB", and the search below cannot match
        // "<PATCHES", because the character after PATCH differs.
        var f = b.indexOf("<PATCHES DASTLNB")
        if ((f<0)){ // no existing PATCHES node
            f = b.indexOf("<PATCH DASTLNB")
            if (f>=0) { // at least one PATCH node exists
                // 1. Put a PATCHES opening node before it
                b.insert(f,patchesOpen)
                // This runs after the PATCHES insert but before any "</PATCHES>" exists, so it
                // finds the end of the last original PATCH node.
                var i = b.lastIndexOf(patchClose)
                // 2. Insert a closing PATCHES node after the last PATCH
                b.insert(i+patchClose.length,patchesClose)
                // Now fix the individual PATCH nodes
                do {
                    // Library and fixture nodes must lie before the closing PATCHES node
                    val e = b.indexOf(patchesClose,f)
                    // f starts at the inserted PATCHES node and moves forward each round, so each
                    // search scans only the part not yet split.
                    i = b.indexOf(libOpen,f)
                    var j = b.indexOf(fixOpen,f)
                    // The loop ends as soon as either a library tag or a fixtures tag is missing
                    // or lies past </PATCHES>.
                    if ((e>=0) && (i>=0) && (i<=e) && (j>=0) && (j<=e)) {
                        if (i < j) { // library node comes first
                            i += libOpen.length
                            val k = b.indexOf(libOpen, i)
                            if ((k >= 0) && (k <= e)) {// found another library node before the closing PATCHES node
                                // Example: one PATCH holds SSLLIBRARY A, FIXTURES A, SSLLIBRARY B
                                // and FIXTURES B. Here i is A's library and k is B's, so
                                // "</PATCH><PATCH DASTLNB="0">" goes before B's library. The next
                                // round finds library B before FIXTURES B, finds no third library
                                // and stops, which leaves two PATCH nodes.
                                b.insert(k, "$patchClose$patchOpen")
                                // j lies before k, so the insert has not moved it, and the next
                                // round starts just after this fixtures tag.
                                f = j + fixOpen.length
                            } else {
                                break
                            }
                        } else { // fixture node comes first
                            j += fixOpen.length
                            val k = b.indexOf(fixOpen, j)
                            if ((k>=0) && (k<=e)) { // found another fixture node
                                // This is the same split for a patch where FIXTURES come first: a
                                // new PATCH starts before the next fixtures tag.
                                b.insert(k, "$patchClose$patchOpen")
                                i += libOpen.length
                                f = i
                            } else {
                                break
                            }
                        }
                    } else {
                        break
                    }
                } while (true)
            }
        }
        // Rename legacy tags:
        //  DASTLAREA -> DASTLZONE
        //  BEAM      -> DASTLBEAM
        do {
            // Each round searches from the start again. The loop ends because "<DASTLZONE" does
            // not contain "<DASTLAREA". The match is by prefix, so a tag such as <DASTLAREAS would
            // also become <DASTLZONES.
            val i = b.indexOf("<DASTLAREA")
            if (i>=0) {
                // 10 is the length of "<DASTLAREA", so only the tag name is replaced and the
                // attributes stay.
                b.replace(i, i+10, "<DASTLZONE")
            } else {
                break
            }
        } while (true)
        do {
            val i = b.indexOf("</DASTLAREA")
            if (i>=0) {
                // 11 is the length of "</DASTLAREA".
                b.replace(i,i+11, "</DASTLZONE")
            } else {
                break
            }
        } while (true)


        do {
            // The match is by prefix, so any tag beginning with <BEAM, such as <BEAMS, gains the
            // DASTL prefix. "<DASTLBEAM" does not contain "<BEAM", so the loop ends.
            val i = b.indexOf("<BEAM")
            if (i>=0) {
                b.replace(i,i+5, "<DASTLBEAM")
            } else {
                break
            }
        } while (true)

        do {
            val i = b.indexOf("</BEAM")
            if (i>=0) {
                // "</BEAM" is 6 characters, so closing tags match the renamed opening tags.
                b.replace(i,i+6, "</DASTLBEAM")
            } else {
                break
            }
        } while (true)

        return b.toString()
    }


    /**
     * Returns null for a beam whose uid matches no imported fixture, and fromXmlTimeline then
     * skips that beam.
     */
    private fun fromXmlBeam(beam: XMLBeam, fixturesByUid: MutableMap<String, Fixture>): Fixture? {
        return fixturesByUid[beam.DASTLUID.normalizeUid()]
    }

    /**
     * Any colour channel missing from the node becomes 0.
     */
    private fun fromXmlColour(colour: XMLColour): Color2 =
        Color2(
            red = colour.DASTLRED ?: 0,
            green = colour.DASTLGREEN ?: 0,
            blue = colour.DASTLBLUE ?: 0,
            dimmer = colour.DASTLDIMMER ?: 0,
            white = colour.DASTLWHITE ?: 0,
            coldWhite = colour.DASTLCOLDWHITE ?: 0,
            warmWhite = colour.DASTLWARMWHITE?: 0,
            amber = colour.DASTLAMBER?: 0,
            colourTemp = colour.DASTLCOLOURTEMP ?: 0
        )

    private fun fromXmlEffect(effect: XMLEffect): BaseEffect {

        // This count only presizes the text list; palette entries never go into it.
        val params = (effect.DASTLPARAMS?.paramList?.size ?: 0)
        val paramSet = ArrayList<String>(params)
        val colourSet = ArrayList<Color2>()

        effect.DASTLPARAMS?.paramList?.forEach {
            when (it.DASTLTYPE) {
                // Booleans become "T" or "F". A missing value counts as 1, so null gives "T" and
                // only 0 gives "F".
                2 -> paramSet.add(if ((it.DASTLVALUE) ?: 1 != 0) "T" else "F")
                // Sides (type 3) are written as the ordinal; the effects read their code.
                3 -> paramSet.add(if (it.DASTLVALUE == SideParameter.Side.LEFT.ordinal) "L" else "R")
                // A palette parameter adds its colours to colourSet and nothing to paramSet, so
                // the text parameters after it keep consecutive positions.
                4 -> it.colourList?.let { colours ->
                    colours.forEach {
                        colourSet.add(fromXmlColour(it))
                    }
                }
                else -> paramSet.add("${it.DASTLVALUE}")
            }
        }
        // Types other than 2, 3 and 4 (0 and 1 as written by toXmlEffectParam) are kept as the
        // decimal value, and a null value becomes the text "null". Parameters stay in file order.
        val paramStringValues = paramSet.toTypedArray()
        // The XML type is compared with EffectType ordinals, so the numbers stored in files follow
        // the enum's declaration order. An unknown type falls back to StaticBasicEffect.
        val newEffect : ColourEffect = when (effect.DASTLTYPE) {
            EffectType.STATIC_COLOUR_BASIC.ordinal -> StaticBasicEffect(
                id = -1L,
                name = effect.DASTLNAME,
                level = effect.DASTLPRIORITY,
                paramStringValues = paramStringValues
            )
            EffectType.DYNAMIC_COLOUR_RAINBOW.ordinal -> RainbowEffect(
                id = -1L,
                name = effect.DASTLNAME,
                level = effect.DASTLPRIORITY,
                paramStringValues = paramStringValues
            )
            EffectType.DYNAMIC_COLOUR_CHASER.ordinal -> ColourChaserEffect(
                id = -1L,
                name = effect.DASTLNAME,
                level = effect.DASTLPRIORITY,
                paramStringValues = paramStringValues
            )
            EffectType.DYNAMIC_COLOUR_SPARKLER.ordinal -> SparkleEffect(
                id = -1L,
                name = effect.DASTLNAME,
                level = effect.DASTLPRIORITY,
                paramStringValues = paramStringValues
            )
            EffectType.DYNAMIC_COLOUR_CURVE.ordinal -> CurveEffect(
                id = -1L,
                name = effect.DASTLNAME,
                level = effect.DASTLPRIORITY,
                paramStringValues = paramStringValues
            )

            EffectType.MATRIX_SWEEP.ordinal -> MatrixSweepEffect(
                id = -1L,
                name = effect.DASTLNAME,
                level = effect.DASTLPRIORITY,
                paramStringValues = paramStringValues
            )

            EffectType.MATRIX_BURST.ordinal -> BurstEffect(
                id = -1L,
                name = effect.DASTLNAME,
                level = effect.DASTLPRIORITY,
                paramStringValues = paramStringValues
            )

            EffectType.MATRIX_BUTTERFLY.ordinal -> SweepArcEffect(
                id = -1L,
                name = effect.DASTLNAME,
                level = effect.DASTLPRIORITY,
                paramStringValues = paramStringValues
            )

            EffectType.MATRIX_KNIGHT_RIDER.ordinal -> KnightRiderEffect(
                id = -1L,
                name = effect.DASTLNAME,
                level = effect.DASTLPRIORITY,
                paramStringValues = paramStringValues
            )

            EffectType.MATRIX_RANDOM_FILL.ordinal -> RandomFillEffect(
                id = -1L,
                name = effect.DASTLNAME,
                level = effect.DASTLPRIORITY,
                paramStringValues = paramStringValues
            )

            EffectType.MATRIX_RAIN.ordinal -> MatrixRainEffect(
                id = -1L,
                name = effect.DASTLNAME,
                level = effect.DASTLPRIORITY,
                paramStringValues = paramStringValues
            )

            EffectType.MATRIX_GRAPH.ordinal -> MatrixGraphEffect(
                id = -1L,
                name = effect.DASTLNAME,
                level = effect.DASTLPRIORITY,
                paramStringValues = paramStringValues
            )

            EffectType.MATRIX_BOUNCING.ordinal -> BouncingEffect(
                id = -1L,
                name = effect.DASTLNAME,
                level = effect.DASTLPRIORITY,
                paramStringValues = paramStringValues
            )

            EffectType.MATRIX_FIRE.ordinal -> MatrixFireEffect(
                id = -1L,
                name = effect.DASTLNAME,
                level = effect.DASTLPRIORITY,
                paramStringValues = paramStringValues
            )

            EffectType.MATRIX_CAMERA.ordinal -> MatrixCameraEffect(
                id = -1L,
                name = effect.DASTLNAME,
                level = effect.DASTLPRIORITY,
                paramStringValues = paramStringValues
            )
            else -> StaticBasicEffect(
                id = -1L,
                name = effect.DASTLNAME,
                level = effect.DASTLPRIORITY,
                paramStringValues = paramStringValues
            )
        }
        // Colours are set even when the list is empty. The end time is start plus duration: start
        // 10 and duration 5 give 15.
        newEffect.setColours(colourSet)
        newEffect.setTimes(startTime = effect.DASTLSTARTTIME,
            endTime = effect.DASTLSTARTTIME + effect.DASTLDURATION,
            fadeInDuration = effect.DASTLFADEIN,
            fadeOutDuration = effect.DASTLFADEOUT)

        // Timed effects also have a speed
        (newEffect as? TimedEffect)?.setSpeedPercent(effect.DASTLSPEED ?: 0)

        return newEffect
    }

    /**
     * An effects node with no effect list gives an empty list.
     */
    private fun fromXmlEffects(xml: XMLEffects): ArrayList<BaseEffect> {
        val result = ArrayList<BaseEffect>()
        xml.effectList?.forEach {
            result.add(fromXmlEffect(it))
        }
        return result
    }

    private fun fromXmlGroup(xml: XMLGroup, fixturesByUid: MutableMap<String, Fixture>) : FixtureGroup {
        // The group gets a fresh uid from UidGenerator on every import. toXmlGroup writes only the
        // name and the fixture references, so this uid is not stored in the file.
        return FixtureGroup(id = -1L, name = xml.DASTLNAME, dasId = UidGenerator.newUid()).also {
            // A reference whose uid matches no fixture passes null to addFixture.
            xml.fixtureList?.forEach { fixtureRef ->
                it.addFixture(fixturesByUid[fixtureRef.DASTLUID.normalizeUid()])
            }
        }
    }

    /**
     * Trigger and day types are rebuilt with fromValue from the numbers that toXmlCalendarTrigger
     * writes as enum ordinals.
     */
    private fun fromXmlCalendarTrigger(xml: XMLCalendarTrigger) : CalendarTrigger {
        return CalendarTrigger(
            id = -1L,
            triggerType = CalendarTrigger.TriggerType.fromValue(xml.DASTLTYPE),
            time = xml.DASTLTIME,
            dayType = CalendarTrigger.DayType.fromValue(xml.DASTLDATETYPE),
            dateParam1 = xml.DASTLDATEPARAM1,
            dateParam2 = xml.DASTLDATEPARAM2,
            startMonth = xml.DASTLSTARTMONTH,
            startDay = xml.DASTLSTARTDAY,
            endMonth = xml.DASTLENDMONTH,
            endDay = xml.DASTLENDDAY,
            repeatingInterval = xml.DASTLREPEATINGINTERVAL,
            repeatingStop = xml.DASTLREPEATINGSTOP
        )
    }

    /**
     * DASTLJUMPTO is an index into the same zone's scene list. The target scene's normalised uid
     * becomes the label, and a negative index means no label. An index past the end throws, and
     * parseProject turns that into a null project.
     */
    private fun fromXmlScene(xml: XMLScene, fixturesByUid: MutableMap<String, Fixture>, allXmlScenes: List<XMLScene>) : Schedule = Schedule(
        timestamp = -1L,
        dasuid = xml.DASTLUID.normalizeUid(),
        name = xml.DASTLNAME,
        level = xml.DASTLLOOP,
        priority = xml.DASTLPORT,
        label = if (xml.DASTLJUMPTO>=0) allXmlScenes[xml.DASTLJUMPTO].DASTLUID.normalizeUid() else null,  // Must lookup the label associated with this jumpTo ID
        enabled = xml.DASTLWRITETOSTANDALONE
    ).also { s ->
        xml.DASTLCALTRIGGERS?.calendarTriggerList?.forEach{ s.addTrigger(fromXmlCalendarTrigger(it)) }
        xml.DASTLTIMELINES?.timelineList?.forEach{ s.addTimeline(fromXmlTimeline(it, fixturesByUid))}
    }

    /**
     * A timeline without an effect node gives a FixtureEffects with no effects.
     */
    private fun fromXmlTimeline(t: XMLTimeline, fixturesByUid: MutableMap<String, Fixture>) : FixtureEffects = FixtureEffects(
        id = -1L,
        dasuid = t.DASTLUID.normalizeUid()
    ).also {
        // A timeline holds a single effect
        t.DASTLEFFECT?.let { e->
            val effect = fromXmlEffect(e)
            it.addEffect(effect)
            // Fixtures are attached to the effect, not to the timeline, and beams with unknown
            // uids are dropped.
            t.DASTLBEAMS?.beamList?.forEach { b ->
                fromXmlBeam(b, fixturesByUid)?.let { fixture ->
                    effect.addFixture(fixture)
                }
            }
        }
    }

    /**
     * The zone's position decides both its visibility and its colour, and only index 0 is visible.
     */
    private fun fromXmlZone(index: Int, xml: XMLZone) : Zone {
        return Zone(
            id = -1L,
            dasUid = xml.DASTLUID.normalizeUid(),
            name = xml.DASTLNAME,
            isVisible = (index==0), // 1st zone is the GLOBAL zone
            colour = parseZoneColour(index, xml.DASTLCOLOR)
        )
    }


    // The first zone is GLOBAL. Other zones use the named colour, or one based on their index.
    private fun parseZoneColour(index: Int, xmlValue: String?) : ZoneColour {
        // Example: index 0 with "#FF0000" still gives GLOBAL, and index 3 with a blank value gives
        // ZoneColour.fromIndex(3).
        return if (index == 0) {
            ZoneColour.GLOBAL
        } else {
            if (xmlValue.isNullOrBlank()) {
                ZoneColour.fromIndex(index)
            } else {
                ZoneColour.fromHex(xmlValue)
            }
        }
    }

    // ---------------------------------------------------------------------
    // model → XML helpers
    // ---------------------------------------------------------------------
    private fun toXmlProject(project: Project) : XMLProjectDLMFile = XMLProjectDLMFile().also {
        // Map each library to the fixtures that use it; each library becomes a PATCH.

        val fixturesByLibrary = HashMap<SslLibrary, ArrayList<Fixture>>()
        // A fixture without a library goes into no PATCH, so its full data is not written,
        // although zones may still refer to it by uid.
        project.fixtures.forEach { fixture->
            fixture.sslLibrary?.let {
                // Libraries are HashMap keys, so fixtures share a PATCH only when their libraries
                // are equal by equals and hashCode.
                var sl = fixturesByLibrary[it]
                if (sl == null) {
                    sl = ArrayList()
                    fixturesByLibrary[it] = sl
                }
                sl.add(fixture)
            }
        }
        // Build the list of PATCHES
        fixturesByLibrary.keys.forEach { lib->
            it.PATCHES.add(XMLPatch(ArcolisProfileConverter.toXmlLibrary(lib)).also{
                // The order of PATCH nodes follows HashMap iteration and need not match the order
                // in which fixtures were added.
                fixturesByLibrary[lib]!!.forEach { fixture->
                    it.add(toXmlFixture(fixture))
                }
            })
        }

        // Convert the zones
        project.zones.forEach { zone->
            it.DASTLZONES.add(toXmlZone(zone))
        }
    }

    /**
     * The jump label is turned back into an index within this zone's scenes, which fromXmlScene
     * reads back as DASTLJUMPTO. A scene without a label gets -1.
     */
    private fun toXmlScene(schedule: Schedule, schedules: Collection<Schedule>) : XMLScene = XMLScene(
        schedule.dasuid,
        schedule.name,
        schedule.level,
        schedule.priority,
        schedule.label?.let {
            schedules.indexOfName(it)
        } ?: -1,
        schedule.enabled
    ).also { s ->
        schedule.triggers.forEach { s.DASTLCALTRIGGERS.add(toXmlCalendarTrigger(it)) }
        // Oldest first, as fromXmlScene reads them (each addTimeline puts the next in front).
        schedule.timelines.asReversed().forEach { s.DASTLTIMELINES.add(toXmlTimeline(it)) }
    }

    /**
     * Only the timeline's last effect is written, and its beams come from that same effect's
     * fixtures. fromXmlTimeline reads back one effect per timeline.
     */
    private fun toXmlTimeline(t: FixtureEffects) : XMLTimeline = XMLTimeline(
        t.dasuid,
        toXmlEffect(t.getLastEffect())
    ).also {
        t.getLastEffect().fixtures.forEach { fixture->
            it.DASTLBEAMS.add(toXmlBeam(fixture))
        }
    }

    /**
     * Fixtures appear here only as uid references, because their full data lives in the PATCH
     * nodes. Each scene receives the zone's full scene list so its label can become an index.
     */
    private fun toXmlZone(zone: Zone) : XMLZone = XMLZone(
        zone.dasUid,
        zone.name,
        toHexColour(zone.colour.argb)
    ).also { xmlZone ->
        zone.fixtures.forEach { xmlZone.FIXTURES.add(toXmlFixtureRef(it)) }
        zone.groups.forEach { g->
            xmlZone.DASTLGROUPS.add(toXmlGroup(g))
        }
        zone.scenes.forEach { s->
            xmlZone.DASTLSCENES.add(toXmlScene(s,zone.scenes))
        }
    }

    private fun toXmlFixtureRef(fixture: Fixture) : XMLFixture = XMLFixture(
        fixture.dasUid
    )

    /**
     * Fixture references use the same uid-only node as zone references.
     */
    private fun toXmlGroup(group: FixtureGroup) : XMLGroup = XMLGroup(
        group.name
    ).also {
        group.fixtures.forEach { fixture->
            it.add(toXmlFixtureRef(fixture))
        }
    }

    private fun toXmlCalendarTrigger(trigger: CalendarTrigger) : XMLCalendarTrigger =
        XMLCalendarTrigger(
            trigger.triggerType.ordinal,
            trigger.time,
            trigger.dayType.ordinal,
            trigger.dateParam1,
            trigger.dateParam2,
            trigger.startMonth,
            trigger.startDay,
            trigger.endMonth,
            trigger.endDay,
            trigger.repeatingInterval,
            trigger.repeatingStop
        )

    /**
     * The arguments are positional, so their order must match the XMLColour constructor, which
     * here takes dimmer last.
     */
    private fun toXmlColour(colour: Color2): XMLColour = XMLColour(
        colour.red,
        colour.green,
        colour.blue,
        colour.white,
        colour.coldWhite,
        colour.warmWhite,
        colour.amber,
        colour.colourTemp,
        colour.dimmer
    )

    /**
     * The effect's duration is written, not its end time, and fromXmlEffect adds it back to the
     * start. Speed is null for any effect that is not a TimedEffect.
     */
    private fun toXmlEffect(effect: BaseEffect): XMLEffect {
        val xmlEffect = XMLEffect(
            effect.type.ordinal,
            effect.name,
            effect.startTime,
            effect.getDuration(),
            effect.fadeInDuration,
            effect.fadeOutDuration,
            (effect as? TimedEffect)?.percent,
            effect.level
        )
        // Parameters are written in model order, and fromXmlEffect rebuilds them as
        // paramStringValues in file order.
        effect.parameters?.forEach { parm ->
            xmlEffect.DASTLPARAMS.add(toXmlEffectParam(parm))
        }
        // Colour effects also get a colour palette parameter
        (effect as? ColourEffect)?.let {
            // The palette is a type-4 parameter with a null value, and fromXmlEffect turns type 4
            // back into colours instead of a parameter.
            XMLEffectParam("Colour palette", 4, null).also { newPalette->
                it.colours.forEach { colour->
                    newPalette.add(toXmlColour(colour))
                }
                xmlEffect.DASTLPARAMS.add(newPalette)
            }
        }
        return xmlEffect
    }

    /**
     * Type codes are 0 for int, 1 for choice, 2 for boolean and 3 for side. Neither when has an
     * else branch, so both compile only while these cases cover every Parameter subtype.
     */
    private fun toXmlEffectParam(param: Parameter) = XMLEffectParam(
        param.text,
        when (param){
            is IntParameter -> 0
            is ChoiceParameter -> 1
            is BooleanParameter -> 2
            is SideParameter -> 3
        },
        when (param) {
            is IntParameter -> param.value
            is ChoiceParameter -> param.selectedIndex
            is BooleanParameter -> if (param.value) 1 else 0
            is SideParameter -> param.side.ordinal
        }
    )

    private fun toXmlBeam(fixture: Fixture): XMLBeam = XMLBeam(
        fixture.dasUid
    )

    /**
     * A fixture whose patch is not a DmxPatch gets a null channel and universe, which import reads
     * as unpatched. A missing matrix arrangement is written as 0.
     */
    private fun toXmlFixture(fixture: Fixture) : XMLFixture {
        val patch = fixture.patch as? DmxPatch
        return XMLFixture(
            fixture.dasUid,
            fixture.layout.ordinal,
            fixture.name,
            fixture.width,
            fixture.height,
            patch?.getChannel(),
            patch?.getUniverse(),
            fixture.matrixArrangement?.ordinal ?: 0,
            fixture.posX,
            fixture.posY,
            fixture.shape.ordinal,
            fixture.size.ordinal,
            fixture.rotation
        )
    }

    /**
     * The result is "#" followed by formatArgbHex's text for the ARGB int.
     */
    private fun toHexColour(c: Int): String {
        return "#" + formatArgbHex(c)
    }

    // ---------------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------------
    fun projectToXml(project: Project) : String {
        val xmlProject = toXmlProject(project)
        // parseProject reads projects back with the same getXStream(true) setup.
        return getXStream(true).toXML(xmlProject).withXmlHeader()
    }

    /**
     * Deserialize a list of effects from an XML stream.
     */
    fun parseEffects(istream: InputStream) : ArrayList<BaseEffect> {
        // The stream is closed whether parsing succeeds or throws. Unlike in parseProject, parse
        // errors and a root that is not XMLEffects (a ClassCastException from the cast) reach the
        // caller.
        val ef = try {
            getXStream(false, true, false).fromXML( istream ) as XMLEffects
        } finally {
            // The stream is closed once parsing ends, so callers must not reuse it.
            istream.close()
        }
        return fromXmlEffects(ef)
    }

    // Parse a project XML string
    fun parseProject(name: String, xmlProjectDLMFileString: String, profileModel: SslProfileManager): Project? {
        TagLogger.debug(TAG, "===== Parsing XML project $name =====")
        return try {
            // normalizeXml runs before XStream so that legacy files fit the node classes.
            val xmlProjectDLMFile = getXStream(true).fromXML(normalizeXml(xmlProjectDLMFileString)) as XMLProjectDLMFile
            val project = fromXmlProject(name, xmlProjectDLMFile, profileModel)
            // The whole project is logged only when its name is exactly "Test".
            if (project.name == "Test") {
                project.log()
            }
            project
        }  catch (e: Exception) {
            // Any exception from normalising, parsing or conversion is logged and turned into a
            // null result.
            TagLogger.errorWithCause(TAG, "Unable to convert XML project string -> Arcolis project", e)
            null
        }
    }

    // Convert a project to a Base64-encoded Arcolis XML project file
    fun projectToBase64(project: Project): String {
        val xml = projectToXml(project)
        // NO_WRAP keeps the Base64 text on one line, with no newline characters.
        return Base64.encodeToString(xml.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }
}

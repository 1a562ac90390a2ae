/*
 * Holds a project's zones and its master fixture list. addFixture and removeFixture mirror each
 * fixture into the first zone, and sometimes into its additional zone, so zones must be added
 * before any fixture. addZoneFixtures and addZoneLinks attach groups and scenes to existing zones
 * by zone id. Other members format the change time, pick a free zone colour, combine fixture
 * bounds, and log everything.
 */
package app.project

import android.graphics.RectF
import android.util.LongSparseArray
import app.calendar.BoundsCalculator
import app.calendar.TagLogger
import app.calendar.formatArgbHex
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import schedule.Schedule

class Project(
    var id: Long,
    var name: String,
    var lastChangedCalendar: Calendar,
    val zones: ArrayList<Zone> = arrayListOf(),
    private val fixtureList: ArrayList<Fixture> = arrayListOf(),
) {
    var source: String? = null
    var status: ProjectStatus = ProjectStatus.STATUS_LOCAL

    /**
     * Exposes the backing list under a read-only type, so it reflects later adds and removes.
     */
    val fixtures: List<Fixture>
        get() = fixtureList

    enum class ProjectStatus {
        STATUS_SYNCHRONISED,
        STATUS_CLOUD,
        STATUS_LOCAL
    }

    /**
     * Every fixture also joins the first zone, so zones must already hold a zone or
     * getFirstZone throws. The additional zone is only updated when it is not visible.
     */
    fun addFixture(fixture: Fixture) {
        fixtureList.add(fixture)
        getFirstZone().fixtures.add(fixture)
        val additionalZone = fixture.additionalZone
        if (additionalZone != null && !additionalZone.isVisible) {
            additionalZone.addFixture(fixture)
        }
    }

    /**
     * Uses the fixture's additional zone at removal time, so it must still be the one it had when
     * added. List removal drops only the first equal entry, and an empty zones list makes
     * getFirstZone throw.
     */
    fun removeFixture(fixture: Fixture) {
        fixtureList.remove(fixture)
        getFirstZone().fixtures.remove(fixture)
        val additionalZone = fixture.additionalZone
        if (additionalZone != null && !additionalZone.isVisible) {
            additionalZone.fixtures.remove(fixture)
        }
    }

    fun addZone(zone: Zone) {
        zones.add(zone)
    }

    /**
     * A null map is ignored, but a null entry fails on !!. Fixtures are added in the map's
     * insertion order.
     */
    fun addFixtures(fixtures: LinkedHashMap<Long, Fixture?>?) {
        fixtures?.let { ff ->
            for (fixture in ff.values) {
                addFixture(fixture!!)
            }
        }
    }

    fun addZoneFixtures(zoneGroups: LongSparseArray<MutableCollection<FixtureGroup>>?) {
        zoneGroups?.let { zg ->
            for (zone in zones) {
                // Only zones whose id is a key receive groups; keys with no matching zone are
                // ignored.
                if (zg.indexOfKey(zone.id) >= 0) {
                    zone.groups.addAll(zg.get(zone.id))
                }
            }
        }
    }

    fun addZoneLinks(zoneScenes: LongSparseArray<MutableCollection<Schedule>>?) {
        zoneScenes?.let { sl ->
            for (zone in zones) {
                // get yields null for a missing key, so those zones are left unchanged.
                sl.get(zone.id)?.let { zone.scenes.addAll(it) }
            }
        }
    }

    fun log() {
        TagLogger.debug("Project", "=====> Project $name: =====")
        TagLogger.debug("Project", "  id  : $id")
        TagLogger.debug("Project", "  name: $name")
        TagLogger.debug("Project", "  lastChangedCalendar : $lastChangedCalendar")
        TagLogger.debug("Project", "  All fixtures (${fixtureList.size}):")
        fixtureList.logFixtures(2, "Project")
        TagLogger.debug("Project", "  Zones (${zones.size}):")
        zones.forEachIndexed { zoneIndex, zone ->
            TagLogger.debug("Project", "  -----> Zone #$zoneIndex - ${zone.name}")
            TagLogger.debug("Project", "    id           : ${zone.id}")
            TagLogger.debug("Project", "    dasid        : ${zone.dasUid}")
            TagLogger.debug("Project", "    isGlobalZone : ${zone.isVisible}")
            TagLogger.debug("Project", "    colour       : #${formatArgbHex(zone.colour.argb)}")
            TagLogger.debug("Project", "    Fixtures in this zone (${zone.fixtures.size}):")
            zone.fixtures.logFixtures(4, "Project")
            TagLogger.debug("Project", "  <----- Zone #$zoneIndex - ${zone.name}")
        }
        TagLogger.debug("Project", "<===== Project $name: =====")
    }

    /**
     * Throws IndexOutOfBoundsException when the project has no zone.
     */
    fun getFirstZone(): Zone = zones[0]

    fun getUnusedSlot(): ZoneColour {
        val slots: MutableList<ZoneColour> = ZoneColour.getAll()
        // Each zone removes one equal entry for its colour, leaving the free slots in getAll
        // order. The first free one is returned, or the default once every slot is taken.
        zones.forEach { zone -> slots.remove(zone.colour) }
        return if (slots.size > 0) slots[0] else ZoneColour.getDefault()
    }

    fun getLastChangedText(): String {
        // Day, abbreviated month name in the device locale, year, then 24-hour time.
        return SimpleDateFormat("dd MMM yyyy - HH:mm", Locale.getDefault()).format(lastChangedCalendar.time)
    }

    fun getBounds(): RectF {
        // The lambda copies each fixture's bounds into the rectangle that boundsOf supplies;
        // boundsOf decides how they combine.
        return BoundsCalculator.boundsOf(fixtures) { fixture: Fixture, boundaryRectF: RectF ->
            boundaryRectF.set(fixture.getBounds())
        }
    }

    fun findScene(sceneId: String?): Schedule? {
        // Zones are searched in list order, so a scene found in several zones resolves to the
        // earliest one.
        for (zone in zones) {
            val scene = zone.findScene(sceneId)
            if (scene != null) return scene
        }
        return null
    }

    companion object
}

/*
 * Builds the zone and scene selection for a show: each ShowZone wraps a Zone and collects the
 * scenes chosen for it. Callers add a zone, add scenes to the returned ShowZone, and may then call
 * removeEmptyLastZone to drop it if it got none. Counts and the combined fixture set are read from
 * the finished list.
 */
package app.project

import schedule.Schedule

/**
 * Show specific, for zone/scene selection
 */
class ShowZoneList(val showZoneList: ArrayList<ShowZone> = arrayListOf()) {
    class ShowScene(val arcolisScene: Schedule)

    class ShowZone(val arcolisZone: Zone) {
        val scenes = arrayListOf<ShowScene>()

        fun addScene(showScene: ShowScene) {
            scenes.add(showScene);
        }

        fun addSceneFor(arcolisScene: Schedule) = addScene(ShowScene(arcolisScene))
    }

    fun addZone(zone: Zone): ShowZone {
        val arcolisZone = ShowZone(zone)
        showZoneList.add(arcolisZone)
        return arcolisZone
    }

    fun removeEmptyLastZone() {
        if (!showZoneList.isEmpty() ) {
            // Only the last zone is checked, so an empty zone added earlier stays in the list.
            if (showZoneList[showZoneList.lastIndex].scenes.isEmpty()) {
                showZoneList.removeAt(showZoneList.lastIndex)
            }
        }
    }

    fun getAllFixtures(): MutableCollection<Fixture> {
        // The HashSet drops fixtures shared between zones, and the result has no defined order.
        val fixtures: MutableSet<Fixture> = HashSet<Fixture>()
        for (zone in showZoneList) {
            fixtures.addAll(zone.arcolisZone.fixtures)
        }
        return fixtures
    }

    fun getSceneCount(): Int {
        var count = 0
        for (zone in showZoneList) count += zone.scenes.size
        return count
    }

    fun getZoneCount(): Int = showZoneList.size

    companion object
}

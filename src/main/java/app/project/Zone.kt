/*
 * Holds a zone's fixtures, fixture groups and scenes in lists that the add methods append to with
 * no duplicate check. Scenes are looked up by dasuid and group fixtures by dasUid, while equality
 * and hashing rest on id alone.
 */
package app.project

import schedule.Schedule

class Zone(var id: Long, val dasUid: String, var name: String? = null, val isVisible: Boolean = false, val colour: ZoneColour = ZoneColour.GLOBAL, val fixtures: ArrayList<Fixture> = ArrayList()) {

    val scenes: ArrayList<Schedule> = ArrayList()
    val groups: ArrayList<FixtureGroup> = ArrayList()

    fun addFixture(fixture: Fixture) {
        fixtures += fixture
    }

    fun addGroup(group: FixtureGroup) {
        groups += group
    }

    fun addScene(scene: Schedule) {
        scenes += scene
    }

    fun findScene(sceneName: String?): Schedule? {
        return scenes.find { it.dasuid == sceneName }
    }

    fun getFixtureIds(): ArrayList<Long> {
        val fixtureIds = ArrayList<Long>()
        for (fixture in fixtures) {
            fixtureIds += fixture.id
        }
        return fixtureIds
    }

    fun getSceneList(): ArrayList<Schedule> {
        val sceneList = ArrayList<Schedule>()
        for (scene in scenes) {
            sceneList += scene
        }
        return sceneList
    }

    /**
     * Update the fixtures uid.
     */
    fun updateFixture(fixture: Fixture) {
        // Only fixtures inside groups are searched, and groups whose fixture list is null are
        // skipped; the first fixture with a matching dasUid takes the new id, and the search then
        // stops.
        for (group in groups) {
            for (f in group.fixtures ?: continue) {
                if (fixture.dasUid != f.dasUid) {
                    continue
                }
                f.id = fixture.id
                return
            }
        }
    }

    /**
     * Two zones with the same id are equal even if their names or contents differ.
     */
    override fun equals(other: Any?): Boolean {
        return other is Zone && other.id == id
    }

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String {
        return name ?: ""
    }

    companion object
}

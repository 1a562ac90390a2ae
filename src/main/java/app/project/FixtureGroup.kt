package app.project

class FixtureGroup(
    val id: Long,
    var dasId: String? = null,
    var name: String,
    val fixtureList: ArrayList<Fixture> = arrayListOf(),
) {
    /**
     * A null fixture is ignored. Duplicates are not checked.
     */
    fun addFixture(fixture: Fixture?) {
        if (fixture != null) {
            fixtureList.add(fixture)
        }
    }

    fun getFixtureIds(): List<Long> {
        val ids = mutableListOf<Long>()
        fixtureList.forEach { ids.add(it.id) }
        return ids
    }
}

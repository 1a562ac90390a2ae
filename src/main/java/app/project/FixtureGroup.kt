/*
 * Named group of fixtures: null fixtures are skipped on add, and ids come back in insertion order.
 */
package app.project

class FixtureGroup(
    val id: Long,
    var dasId: String? = null,
    var name: String,
    val fixtures: ArrayList<Fixture> = arrayListOf(),
) {
    fun addFixture(fixture: Fixture?) {
        if (fixture != null) {
            fixtures.add(fixture)
        }
    }

    fun getFixtureIds(): List<Long> {
        val ids = mutableListOf<Long>()
        fixtures.forEach { ids.add(it.id) }
        return ids
    }
}

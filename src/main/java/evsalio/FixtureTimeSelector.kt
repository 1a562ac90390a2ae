package evsalio

import app.project.Fixture

/** Maps a fixture to its id. */
object FixtureTimeSelector : (Fixture) -> Long? {
    /**
     * The nullable id is returned as is, with no default substituted.
     */
    override fun invoke(fixture: Fixture): Long? = fixture.getId()
}

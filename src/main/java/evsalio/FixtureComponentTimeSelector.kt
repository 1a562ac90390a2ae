package evsalio

import fixture.FixtureComponent

/** Maps a fixture component to its animation duration. */
object FixtureComponentTimeSelector : (FixtureComponent) -> Long? {
    /**
     * The nullable duration is returned as is, with no default substituted.
     */
    override fun invoke(fixtureComponent: FixtureComponent): Long? = fixtureComponent.animationDuration
}

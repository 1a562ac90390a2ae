package app.dialog

/**
 * Receives the details collected by the add-fixture dialog once they are confirmed.
 */
interface FixtureDetailsConsumer {
    fun onDetailsReady(initialFixtureDetails: FixtureDetails)
}

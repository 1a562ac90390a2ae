package app.dialog

import app.project.Fixture

/**
 * Whether a new zone may take this fixture: only a fixture that is in no zone but the global one.
 * A fixture already in another zone stays there.
 */
fun Fixture.canMoveToZone(): Boolean = additionalZone == null

/*
 * Debug and id helpers for fixture collections. logFixtures writes one line per fixture property
 * between opening and closing marker lines. Each line is prefixed with indent spaces, so the
 * project log can nest zone listings under its own. fixtureIds copies ids in list order.
 */
package app.project

import app.calendar.TagLogger
import lighting.ssl.summarizeChannels

fun MutableCollection<Fixture>.logFixtures(
    indent: Int,
    logTag: String
) {
    // An indent of 4 gives four leading spaces, and a negative indent makes repeat throw.
    val spaces = " ".repeat(indent)
    // The index is only the iteration position, so for a set the numbering does not identify a
    // fixture.
    forEachIndexed { fixtureIndex, fixture ->
        TagLogger.debug(logTag, "${spaces}-----> Fixture #$fixtureIndex - ${fixture.name}")
        TagLogger.debug(logTag, "${spaces}  id                : ${fixture.id}")
        TagLogger.debug(logTag, "${spaces}  dasid             : ${fixture.dasUid}")
        // The safe calls log nullable parts as "null" instead of throwing.
        TagLogger.debug(logTag, "${spaces}  additionalZone    : ${fixture.additionalZone?.name}")
        TagLogger.debug(logTag, "${spaces}  type              : ${fixture.layout}")
        TagLogger.debug(logTag, "${spaces}  width             : ${fixture.width}")
        TagLogger.debug(logTag, "${spaces}  height            : ${fixture.height}")
        TagLogger.debug(logTag, "${spaces}  sslLibrary        : ${fixture.sslLibrary?.summarizeChannels()}")
        TagLogger.debug(logTag, "${spaces}  arbitraryX        : ${fixture.posX}")
        TagLogger.debug(logTag, "${spaces}  arbitraryY        : ${fixture.posY}")
        TagLogger.debug(logTag, "${spaces}  shape             : ${fixture.shape}")
        TagLogger.debug(logTag, "${spaces}  size              : ${fixture.size}")
        TagLogger.debug(logTag, "${spaces}  rotationDegrees   : ${fixture.rotation}")
        TagLogger.debug(logTag, "${spaces}  matrixArrangement : ${fixture.matrixArrangement}")
        TagLogger.debug(logTag, "${spaces}  patch             : ${fixture.patch?.getDescription()}")
        TagLogger.debug(logTag, "${spaces}<----- Fixture #$fixtureIndex - ${fixture.name}")
    }
}

fun List<Fixture>.fixtureIds(): java.util.ArrayList<Long> {
    // Presized to the list size, so adding never grows the backing array.
    val ids = java.util.ArrayList<Long>(size)
    forEach { fixture -> ids.add(fixture.id) }
    return ids
}

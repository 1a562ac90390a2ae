/*
 * Writes debug messages under one fixed tag with a fixed prefix.
 */
package app.logging

import app.calendar.TagLogger

object ArcolisLogger {

    fun log(message: String) {
        TagLogger.debug("Arcolis", "===== Arcolis XHL : $message")
    }
}

package app.extensions

import java.util.Locale

/**
 * The form in which uids are kept and compared: without surrounding blanks or curly braces, in
 * lower case. "{0A1B-2C}" and "0a1b-2c" both give "0a1b-2c"; the app's own uids stay as they are.
 */
fun String.normalizeUid(): String = trim().removeSurrounding("{", "}").lowercase(Locale.ROOT)

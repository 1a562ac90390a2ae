package app.ui.util

import android.database.Cursor

/**
 * Returns column int value, returns default when null or column not found.
 */
fun Cursor.getIntOrDefault(columnName: String, defaultValue: Int) =
    getColumnIndex(columnName).let {
        // getColumnIndex returns -1 for a missing column. The isNull check stops a NULL value from
        // being read as a number.
        if (it >= 0 && !isNull(it)) getInt(it)
        else defaultValue
    }

/**
 * Returns column int value or null, returns null when null or column not found.
 */
fun Cursor.getIntOrNull(columnName: String): Int? =
    getColumnIndex(columnName).let {
        if (it >= 0 && !isNull(it)) getInt(it)
        else null
    }

/**
 * Returns column long value or null, returns null when null or column not found.
 */
fun Cursor.getLongOrNull(columnName: String): Long? =
    getColumnIndex(columnName).let {
        if (it >= 0 && !isNull(it)) getLong(it)
        else null
    }

/**
 * Returns column string value or null, returns null when null or column not found.
 */
fun Cursor.getStringOrNull(columnName: String): String? =
    getColumnIndex(columnName).let {
        if (it >= 0 && !isNull(it)) getString(it)
        else null
    }

/**
 * Returns column string value, throws when column not found.
 */
fun Cursor.getStringOrThrow(columnName: String): String {
    // Throws only for a missing column. A NULL value is not checked.
    return getString(requireColumnIndex(columnName))
}

/**
 * Returns column long value, throws when column not found.
 */
fun Cursor.getLong(columnName: String): Long {
    // Only a missing column is rejected. A NULL value is read with getLong as it is.
    return getLong(requireColumnIndex(columnName))
}

/**
 * Returns requested column index or throws exception.
 */
fun Cursor.requireColumnIndex(columnName: String): Int {
    val index = this.getColumnIndex(columnName)
    // The message names the column, so a mismatched projection is easy to find.
    if (index < 0) throw IllegalArgumentException("Column $columnName not found in cursor")
    return index
}

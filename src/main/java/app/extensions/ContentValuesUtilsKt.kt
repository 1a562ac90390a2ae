/*
 * Writes the parameter's describe() text to the column, or null when the parameter is absent.
 */
package app.extensions

import android.content.ContentValues
import effect.Parameter

inline fun ContentValues.putOptionalValue(
    columnName: String,
    value: Parameter?
) = value?.let { put(columnName, value.describe()) } ?: putNull(columnName)

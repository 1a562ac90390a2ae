/*
 * Writes an optional number into ContentValues, storing an explicit NULL for a null value instead
 * of leaving the column out.
 */
package app.ui.util

import android.content.ContentValues

fun ContentValues.putNullableInt(columnName: String, value: Int?) {
    if (value != null)
        this.put(columnName, value)
    else
        this.putNull(columnName)
}

fun ContentValues.putNullableLong(columnName: String, value: Long?) {
    if (value != null)
        this.put(columnName, value)
    else
        this.putNull(columnName)
}

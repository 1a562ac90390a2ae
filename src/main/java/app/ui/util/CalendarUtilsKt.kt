package app.ui.util

import java.util.Calendar

/**
 * The calendar's instant as UTC milliseconds since the epoch.
 */
fun Calendar.toTimestamp(): Long = timeInMillis

/*
 * Extensions on java.util.Calendar for building dates, reading fields as 1-based or ISO values,
 * shifting days and setting the time of day. plusDays, withYear and setTimeOfDay work on a clone,
 * while addDays changes the receiver and returns it.
 */
package app.extensions

import app.calendar.ArithmeticUtils
import app.calendar.DateRange
import app.calendar.TimeFormatter
import java.util.Calendar
import java.util.TimeZone

fun Calendar.plusDays(daysToAdd: Int) =
    copy().apply {
        add(Calendar.DAY_OF_MONTH, daysToAdd)
    }

/**
 * month is 1-based here; minutes, seconds and milliseconds keep the current clock values.
 */
fun createDate(
    year: Int,
    month: Int,
    dayOfMonth: Int,
    hourOfDay: Int = 8
) = Calendar.getInstance().apply {
    set(year, month - 1, dayOfMonth)
    set(Calendar.HOUR_OF_DAY, hourOfDay)
}

val Calendar.dayOfMonth
    get() = get(Calendar.DAY_OF_MONTH)

val Calendar.monthNumber
    get() = get(Calendar.MONTH) + 1

/**
 * Monday (2) maps to intMod(0, 7) + 1 = 1 and Saturday (7) to 6; Sunday (1) maps to 7 when intMod
 * gives a non-negative remainder.
 */
val Calendar.isoDayOfWeek
    get() = ArithmeticUtils.intMod(get(Calendar.DAY_OF_WEEK) - 2, 7) + 1

fun Calendar.copy() = this.clone() as Calendar

fun Calendar.addDays(daysToAdd: Int): Calendar
{
    this.add(Calendar.DAY_OF_MONTH, daysToAdd)
    return this
}

fun Calendar.dateRange(lastCalendar: Calendar) = DateRange(this, lastCalendar)

/**
 * Reads the given millis as a UTC clock time, then returns that instant's time of day in the
 * default zone.
 */
fun Calendar.setTimeOfDay(timeOfDayMillis: Long): Long
{
    val calendar = copy()
    calendar.timeZone = TimeZone.getTimeZone("UTC")
    val time = TimeFormatter.toTimeComponents(timeOfDayMillis)
    calendar[Calendar.HOUR_OF_DAY] = time.hours
    calendar[Calendar.MINUTE] = time.minutes
    calendar[Calendar.SECOND] = time.seconds
    calendar[Calendar.MILLISECOND] = time.milliseconds

    val updatedTime = calendar.timeInMillis
    calendar.timeZone = TimeZone.getDefault()
    calendar.timeInMillis = updatedTime

    return calendar.timeOfDayMillis
}

fun Calendar.withYear(year: Int): Calendar
{
    val copy = copy()
    copy[Calendar.YEAR] = year
    return copy
}

val Calendar.timeOfDayMillis: Long
    get() = TimeFormatter.componentsToMillis(
        get(Calendar.HOUR_OF_DAY),
        get(Calendar.MINUTE),
        get(Calendar.SECOND),
        milliseconds = get(Calendar.MILLISECOND)
    )

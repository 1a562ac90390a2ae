/*
 * Pairs a start Calendar with an inclusive end, each exposed under two names.
 */
package app.calendar

import java.util.Calendar

class DateRange(val start: Calendar, val endInclusive: Calendar) {
    val startDate: Calendar get() = this.start
    val endDate: Calendar get() = this.endInclusive
}

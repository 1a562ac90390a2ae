package schedule

import android.content.Context
import app.calendar.ArithmeticUtils
import app.calendar.RangeUtils
import app.calendar.TimeFormatter
import app.extensions.createDate
import app.extensions.dayOfMonth
import app.extensions.isoDayOfWeek
import app.extensions.monthNumber
import com.gartaro.arcolis.R
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * One calendar trigger of a scene: the day(s) it fires on and the time of day it fires at.
 *
 * The time is read by [triggerType]: for TIME it is the time of day in milliseconds after
 * midnight; for SUNRISE and SUNSET it is a signed offset in milliseconds from that day's dawn or
 * dusk.
 *
 * The two date parameters are read by [dayType]:
 * - EVERY_DAY: unused.
 * - SPECIFIC_DATE: [dateParam1] is the day of the month (1–31) and [dateParam2] the month (1–12).
 * - EVERY_WEEK: [dateParam1] is the ISO weekday (Monday 1 to Sunday 7).
 * - EVERY_WEEK_BETWEEN_DAYS: [dateParam1] and [dateParam2] are the first and last ISO weekday.
 *
 * The date range (start and end month and day, 1-based) limits the days of every type but
 * SPECIFIC_DATE; it is off while any of its four values is null. A range whose end comes before
 * its start runs over the new year. Repeating fires again every [repeatingInterval] milliseconds
 * after the trigger time, up to and including the time of day [repeatingStop]; it is off while
 * either is null.
 */
class CalendarTrigger(
    var id: Long,
    triggerType: TriggerType = TriggerType.TIME,
    time: Long = 0L,
    dayType: DayType = DayType.EVERY_DAY,
    dateParam1: Int? = null,
    dateParam2: Int? = null,
    startMonth: Int? = null,
    startDay: Int? = null,
    endMonth: Int? = null,
    endDay: Int? = null,
    repeatingInterval: Long? = null,
    repeatingStop: Long? = null
) {
    var triggerType: TriggerType = triggerType
        private set
    var time: Long = time
        private set
    var dayType: DayType = dayType
        private set
    var dateParam1: Int? = dateParam1
        private set
    var dateParam2: Int? = dateParam2
        private set
    var startMonth: Int? = startMonth
        private set
    var startDay: Int? = startDay
        private set
    var endMonth: Int? = endMonth
        private set
    var endDay: Int? = endDay
        private set
    var repeatingInterval: Long? = repeatingInterval
        private set
    var repeatingStop: Long? = repeatingStop
        private set

    enum class TriggerType {
        TIME,
        SUNRISE,
        SUNSET;

        companion object {
            /**
             * The value is the ordinal, as stored in projects; an unknown value gives TIME.
             */
            fun fromValue(value: Int): TriggerType = values().getOrElse(value) { TIME }
        }
    }

    enum class DayType {
        EVERY_DAY,
        SPECIFIC_DATE,
        EVERY_WEEK,
        EVERY_WEEK_BETWEEN_DAYS;

        companion object {
            /**
             * The value is the ordinal, as stored in projects; an unknown value gives EVERY_DAY.
             */
            fun fromValue(value: Int): DayType = values().getOrElse(value) { EVERY_DAY }
        }
    }

    /**
     * ISO weekdays: Monday is 1 and Sunday is 7, as Calendar.isoDayOfWeek gives them.
     */
    enum class Weekday(val number: Int) {
        MONDAY(1),
        TUESDAY(2),
        WEDNESDAY(3),
        THURSDAY(4),
        FRIDAY(5),
        SATURDAY(6),
        SUNDAY(7);

        companion object {
            /**
             * Triggers store the weekday number, so this finds the weekday of that number.
             */
            fun fromValue(value: Int): Weekday =
                values().firstOrNull { it.number == value }
                    ?: throw IllegalArgumentException("No weekday numbered $value")
        }
    }

    enum class Month(val number: Int) {
        JANUARY(1),
        FEBRUARY(2),
        MARCH(3),
        APRIL(4),
        MAY(5),
        JUNE(6),
        JULY(7),
        AUGUST(8),
        SEPTEMBER(9),
        OCTOBER(10),
        NOVEMBER(11),
        DECEMBER(12);

        companion object {
            /**
             * Null, or a number outside 1–12, gives null.
             */
            fun fromNumber(number: Int?): Month? = values().firstOrNull { it.number == number }
        }
    }

    // ---------------------------------------------------------------------
    // The values under the names the settings screens use
    // ---------------------------------------------------------------------

    fun type() = triggerType

    fun setType(type: TriggerType) {
        triggerType = type
    }

    fun time() = time

    /**
     * The time of a TIME trigger, or the offset of a SUNRISE or SUNSET trigger.
     */
    val timeOffset: Long get() = time

    fun offset() = time

    fun setOffset(offset: Long) {
        time = offset
    }

    fun setDayType(type: DayType) {
        dayType = type
    }

    val startValue: Int? get() = dateParam1
    val endValue: Int? get() = dateParam2

    fun setStartValue(value: Int?) {
        dateParam1 = value
    }

    fun setEndValue(value: Int?) {
        dateParam2 = value
    }

    /** The weekday of EVERY_WEEK, or the first weekday of EVERY_WEEK_BETWEEN_DAYS. */
    val weekDayStart: Int? get() = dateParam1

    /** The last weekday of EVERY_WEEK_BETWEEN_DAYS. */
    val weekDayEnd: Int? get() = dateParam2

    fun startMonth() = startMonth
    fun startDay() = startDay
    fun endMonth() = endMonth
    fun endDay() = endDay

    fun setStartMonth(month: Int?) {
        startMonth = month
    }

    fun setStartDay(day: Int?) {
        startDay = day
    }

    fun setEndMonth(month: Int?) {
        endMonth = month
    }

    fun setEndDay(day: Int?) {
        endDay = day
    }

    val dateRangeEnabled: Boolean
        get() = startMonth != null && startDay != null && endMonth != null && endDay != null

    val repeatInterval: Long? get() = repeatingInterval
    val repeatStopTime: Long? get() = repeatingStop

    val repeatingEnabled: Boolean
        get() = repeatingInterval != null && repeatingStop != null

    /** The time of day at which repeating stops. */
    fun startTime() = repeatingStop

    fun setStartTime(millis: Long?) {
        repeatingStop = millis
    }

    /** The repeat interval in milliseconds. */
    fun endTime() = repeatingInterval

    fun setEndTime(millis: Long?) {
        repeatingInterval = millis
    }

    // ---------------------------------------------------------------------
    // Dates and times of a year
    // ---------------------------------------------------------------------

    fun getYearStart(year: Int): Calendar = dateOf(year, Month.JANUARY.number, 1)

    fun getYearEnd(year: Int): Calendar = dateOf(year, Month.DECEMBER.number, 31)

    /**
     * The first day of the date range in the given year; without a range, 1 January. A missing
     * day takes defaultDay.
     */
    fun getStartDate(year: Int, defaultDay: Int): Calendar =
        dateOf(year, startMonth ?: Month.JANUARY.number, startDay ?: defaultDay)

    /**
     * The last day of the date range in the given year; without a range, 31 December. A missing
     * day takes defaultDay, cut to the length of the month.
     */
    fun getEndDate(year: Int, defaultDay: Int): Calendar =
        dateOf(year, endMonth ?: Month.DECEMBER.number, endDay ?: defaultDay)

    /**
     * The date of a SPECIFIC_DATE trigger in the given year.
     */
    fun getSpecificDate(year: Int): Calendar =
        dateOf(year, dateParam2 ?: Month.JANUARY.number, dateParam1 ?: 1)

    /**
     * The time of day, in milliseconds, at which this trigger fires, given that day's dawn and
     * dusk (also milliseconds after midnight). A sun trigger with an offset can give a time before
     * 0 or past one day: that time belongs to the day before or after.
     */
    fun resolveTime(dawn: Long, dusk: Long): Long =
        when (triggerType) {
            TriggerType.TIME -> time
            TriggerType.SUNRISE -> dawn + time
            TriggerType.SUNSET -> dusk + time
        }

    /**
     * Whether this trigger fires on the day of the given date (its time of day is not read).
     */
    fun firesOn(date: Calendar): Boolean {
        val month = date.monthNumber
        val day = date.dayOfMonth
        val weekday = date.isoDayOfWeek
        return when (dayType) {
            DayType.EVERY_DAY -> isInDateRange(month, day)
            DayType.SPECIFIC_DATE -> day == dateParam1 && month == dateParam2
            DayType.EVERY_WEEK -> weekday == dateParam1 && isInDateRange(month, day)
            DayType.EVERY_WEEK_BETWEEN_DAYS -> {
                val first = dateParam1
                val last = dateParam2
                first != null && last != null &&
                        RangeUtils.isInRange(weekday, first..last) && isInDateRange(month, day)
            }
        }
    }

    /**
     * Whether this trigger fires on the given date at the given time of day (milliseconds after
     * midnight), with that day's dawn and dusk. With repeating on, every interval after the
     * trigger time up to the stop time also fires.
     */
    fun firesAt(date: Calendar, timeOfDay: Long, dawn: Long, dusk: Long): Boolean {
        if (!firesOn(date)) return false
        val firstTime = ArithmeticUtils.longMod(resolveTime(dawn, dusk), DAY_MILLIS)
        if (timeOfDay == firstTime) return true
        val interval = repeatingInterval
        val stop = repeatingStop
        return interval != null && stop != null && interval > 0L &&
                timeOfDay > firstTime && timeOfDay <= stop && (timeOfDay - firstTime) % interval == 0L
    }

    private fun isInDateRange(month: Int, day: Int): Boolean {
        val fromMonth = startMonth
        val fromDay = startDay
        val toMonth = endMonth
        val toDay = endDay
        if (fromMonth == null || fromDay == null || toMonth == null || toDay == null) return true
        // Month and day folded into one sortable number: 14 March is 314.
        val date = month * 100 + day
        val from = fromMonth * 100 + fromDay
        val to = toMonth * 100 + toDay
        return if (from <= to) date in from..to else date >= from || date <= to
    }

    // ---------------------------------------------------------------------
    // Texts
    // ---------------------------------------------------------------------

    fun getDayTypeText(context: Context): String =
        context.getString(
            when (dayType) {
                DayType.EVERY_DAY -> R.string.calendar_trigger_day_type_every_day
                DayType.SPECIFIC_DATE -> R.string.calendar_trigger_day_type_specific_date
                DayType.EVERY_WEEK -> R.string.calendar_trigger_day_type_every_week
                DayType.EVERY_WEEK_BETWEEN_DAYS -> R.string.calendar_trigger_day_type_between_days
            }
        )

    /**
     * For example "Every day", "14 March", "Every Monday" or "Monday to Friday".
     */
    fun getDayText(context: Context): String =
        when (dayType) {
            DayType.EVERY_DAY -> context.getString(R.string.calendar_trigger_every_day)
            DayType.SPECIFIC_DATE ->
                context.getString(R.string.calendar_trigger_date, dateParam1 ?: 1, monthName(dateParam2 ?: 1))
            DayType.EVERY_WEEK ->
                context.getString(R.string.calendar_trigger_every_week, weekdayName(dateParam1))
            DayType.EVERY_WEEK_BETWEEN_DAYS ->
                context.getString(R.string.calendar_trigger_between_days, weekdayName(dateParam1), weekdayName(dateParam2))
        }

    /**
     * The time of day of a TIME trigger, as 08:30; the signed offset of a sun trigger, as +00:30.
     */
    fun getTimeText(context: Context): String =
        when (triggerType) {
            TriggerType.TIME -> TimeFormatter.formatHoursMinutes(time)
            else -> (if (time < 0) "-" else "+") + TimeFormatter.formatHoursMinutes(Math.abs(time))
        }

    fun getTypeText(context: Context): String =
        context.getString(
            when (triggerType) {
                TriggerType.TIME -> R.string.calendar_trigger_type_time
                TriggerType.SUNRISE -> R.string.calendar_trigger_type_sunrise
                TriggerType.SUNSET -> R.string.calendar_trigger_type_sunset
            }
        )

    /**
     * For example "every 15 min until 22:00"; empty when repeating is off.
     */
    fun getRepeatText(context: Context): String {
        val interval = repeatingInterval
        val stop = repeatingStop
        return if (interval != null && stop != null) {
            context.getString(R.string.calendar_trigger_repeat, interval / 60000L, TimeFormatter.formatHoursMinutes(stop))
        } else {
            ""
        }
    }

    override fun toString(): String =
        "CalendarTrigger($id, $triggerType $time, $dayType $dateParam1 $dateParam2, " +
                "$startDay/$startMonth-$endDay/$endMonth, $repeatingInterval until $repeatingStop)"

    companion object {
        private const val DAY_MILLIS = 86_400_000L

        /**
         * A day past the end of the month is cut to its last day, so 31 April gives 30 April.
         */
        private fun dateOf(year: Int, month: Int, day: Int): Calendar =
            createDate(year, month, 1).apply {
                set(Calendar.DAY_OF_MONTH, day.coerceIn(1, getActualMaximum(Calendar.DAY_OF_MONTH)))
                // Every date of a year gets the same time of day, so dates compare by day alone.
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }

        private fun monthName(month: Int): String =
            DateFormatSymbols.getInstance().months.getOrElse(month - 1) { month.toString() }

        /**
         * DateFormatSymbols holds weekdays by Calendar number, Sunday 1; ISO Monday 1 is Calendar 2.
         */
        private fun weekdayName(isoWeekday: Int?): String =
            isoWeekday?.let { DateFormatSymbols.getInstance().weekdays.getOrNull(it % 7 + 1) } ?: ""
    }
}

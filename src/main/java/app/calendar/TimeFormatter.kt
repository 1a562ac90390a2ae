package app.calendar

import android.os.SystemClock
import java.util.Locale

/**
 * Times in milliseconds split into clock parts and written as clock texts.
 */
object TimeFormatter {

    /**
     * The parts of a time. Hours are not wrapped at a day, so 25 hours stay 25.
     */
    class TimeComponents(
        val hours: Int,
        val minutes: Int,
        val seconds: Int,
        val milliseconds: Int
    ) {
        val hundredths: Int get() = milliseconds / 10
    }

    fun toTimeComponents(millis: Long): TimeComponents =
        TimeComponents(
            (millis / 3_600_000L).toInt(),
            (millis / 60_000L % 60L).toInt(),
            (millis / 1_000L % 60L).toInt(),
            (millis % 1_000L).toInt()
        )

    /**
     * For example componentsToMillis(1, 2, 3, milliseconds = 4) is 3,723,004.
     */
    fun componentsToMillis(hours: Int, minutes: Int = 0, seconds: Int = 0, milliseconds: Int = 0): Long =
        hours * 3_600_000L + minutes * 60_000L + seconds * 1_000L + milliseconds

    /**
     * The time in milliseconds of hours, minutes, seconds and hundredths of a second.
     */
    fun getTimeComponents(hours: Int, minutes: Int, seconds: Int, centiseconds: Int): Long =
        componentsToMillis(hours, minutes, seconds, centiseconds * 10)

    /**
     * Calendar months start at 0, month numbers at 1: March (3) gives Calendar.MARCH (2).
     */
    fun toCalendarMonth(month: Int): Int = month - 1

    /**
     * Turns a Calendar day of the week (Sunday 1 to Saturday 7) into a Monday-first index: Monday
     * gives 0 and Sunday 6.
     */
    fun wrapDayOfWeek(dayOfWeek: Int): Int = ArithmeticUtils.intMod(dayOfWeek - 2, 7)

    /**
     * Whether no more than duration milliseconds of elapsed real time have passed since
     * startTime, a SystemClock.elapsedRealtime value.
     */
    fun isElapsedWithin(startTime: Long, duration: Long): Boolean =
        SystemClock.elapsedRealtime() - startTime <= duration

    /**
     * Hours and minutes, as 08:30.
     */
    fun formatHoursMinutes(millis: Long): String {
        val time = toTimeComponents(millis)
        return String.format(Locale.US, "%02d:%02d", time.hours, time.minutes)
    }

    /**
     * Minutes, seconds and hundredths, as 01:05.25. Hours are counted into the minutes.
     */
    fun formatMinutesSecondsCs(time: Long): String {
        val components = toTimeComponents(time)
        return String.format(
            Locale.US, "%02d:%02d.%02d",
            components.hours * 60 + components.minutes, components.seconds, components.hundredths
        )
    }

    /**
     * As short as the time allows: 0:05, 1:05:00, and hundredths only when there are any, as
     * 0:05.50.
     */
    fun formatAdaptive(millis: Long): String {
        val time = toTimeComponents(millis)
        val clock = if (time.hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", time.hours, time.minutes, time.seconds)
        } else {
            String.format(Locale.US, "%d:%02d", time.minutes, time.seconds)
        }
        return if (time.hundredths != 0) clock + String.format(Locale.US, ".%02d", time.hundredths) else clock
    }

    /**
     * Hours, minutes and seconds, as 0:01:05. With rounded set the time goes to the nearest
     * second, else the part of a second is dropped.
     */
    fun formatHmsMaybeRounded(millis: Long, rounded: Boolean): String {
        val time = toTimeComponents(if (rounded) (millis + 500L) / 1_000L * 1_000L else millis)
        return String.format(Locale.US, "%d:%02d:%02d", time.hours, time.minutes, time.seconds)
    }

    /**
     * Hours, minutes, seconds and hundredths, as 0:01:05.25.
     */
    fun formatHmsCs(millis: Long): String {
        val time = toTimeComponents(millis)
        return String.format(Locale.US, "%d:%02d:%02d.%02d", time.hours, time.minutes, time.seconds, time.hundredths)
    }
}

/*
 * Checks CalendarTrigger's firesAt and resolveTime with times in milliseconds from 00:00, built by
 * hm, and dates from createDate. Sunrise and sunset triggers take the day's dawn and dusk as
 * arguments. In the first test these come from HardwareModel.createDeviceProfile; in firesOn they
 * are fixed at 06:00 and 18:00.
 */
package schedule

import app.extensions.createDate
import evsalio.HardwareModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import schedule.CalendarTrigger.DayType
import schedule.CalendarTrigger.TriggerType

@RunWith(RobolectricTestRunner::class)
class CalendarTriggerTest {

    /**
     * hm(21, 22) = (21 * 60 + 22) * 60,000 = 76,920,000.
     */
    private fun hm(hours: Int, minutes: Int) = (hours * 60L + minutes) * 60_000L

    @Test
    fun sunsetTriggerFiresOnWeekdaysHalfAnHourBeforeDusk() {
        // Half an hour before sunset, on days 1 to 5, which take in the Wednesday below and leave
        // out Saturday 28 June.
        val trigger = CalendarTrigger(1, TriggerType.SUNSET, -hm(0, 30), DayType.EVERY_WEEK_BETWEEN_DAYS, 1, 5)
        val wednesday = createDate(2025, 6, 25)
        // London in British Summer Time, as the calendar screen asks the device's place.
        val (dawn, dusk) = HardwareModel.createDeviceProfile(wednesday, 3600, 51.5074, -0.1278)!!
        assertEquals(hm(4, 43).toDouble(), dawn.toDouble(), 120_000.0)
        assertEquals(hm(21, 22).toDouble(), dusk.toDouble(), 120_000.0)

        assertEquals(true, trigger.firesAt(wednesday, dusk - hm(0, 30), dawn, dusk))
        // Only the resolved time fires; dusk itself is half an hour late.
        assertEquals(false, trigger.firesAt(wednesday, dusk, dawn, dusk))
        assertEquals(false, trigger.firesAt(createDate(2025, 6, 28), dusk - hm(0, 30), dawn, dusk))
        // Sunrise plus half an hour: 4:43 + 0:30 = 5:13.
        assertEquals(hm(5, 13), CalendarTrigger(2, TriggerType.SUNRISE, hm(0, 30)).resolveTime(hm(4, 43), dusk))
    }

    private fun CalendarTrigger.firesOn(vararg days: Triple<Int, Int, Int>, at: Long) =
        days.map { (y, m, d) -> firesAt(createDate(y, m, d), at, hm(6, 0), hm(18, 0)) }

    @Test
    fun dayTypesDateRangesAndRepeatsPickTheirDaysAndTimes() {
        val march14 = CalendarTrigger(1, TriggerType.TIME, hm(8, 30), DayType.SPECIFIC_DATE, 14, 3)
        assertEquals(listOf(true, false), march14.firesOn(Triple(2026, 3, 14), Triple(2026, 3, 15), at = hm(8, 30)))
        // One minute late does not fire.
        assertEquals(listOf(false), march14.firesOn(Triple(2026, 3, 14), at = hm(8, 31)))

        // Mondays from 1 November to 28 February, over the new year; a Tuesday; an April Monday.
        val winterMondays = CalendarTrigger(2, TriggerType.TIME, 0, DayType.EVERY_WEEK, 1, null, 11, 1, 2, 28)
        assertEquals(listOf(true, true, false, false),
            winterMondays.firesOn(Triple(2025, 11, 3), Triple(2026, 1, 5), Triple(2026, 1, 6), Triple(2026, 4, 6), at = 0))

        // Friday to Monday, over the weekend: a Sunday, a Wednesday.
        val longWeekends = CalendarTrigger(3, TriggerType.TIME, 0, DayType.EVERY_WEEK_BETWEEN_DAYS, 5, 1)
        assertEquals(listOf(true, false), longWeekends.firesOn(Triple(2026, 1, 4), Triple(2026, 1, 7), at = 0))

        // From 21:00 every 15 minutes up to 22:00: 21:45 is the third step and fires, 22:00 is the
        // stop and still fires, 21:50 falls between steps and 22:15 is past the stop.
        val quarterHours = CalendarTrigger(4, TriggerType.TIME, hm(21, 0), repeatingInterval = hm(0, 15), repeatingStop = hm(22, 0))
        assertEquals(listOf(true, true, false, false),
            listOf(hm(21, 45), hm(22, 0), hm(21, 50), hm(22, 15)).map { quarterHours.firesOn(Triple(2026, 1, 7), at = it).single() })
    }
}

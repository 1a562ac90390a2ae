/*
 * Builds a calendar of scene triggers for one selected year and shows one month and day of it,
 * with a time-of-day cursor the user can scroll. When a project arrives or settings change, the
 * tree is cleared. Then every trigger of every scene in every zone becomes concrete occurrences in
 * a month, day, time-of-day tree. Non-TIME triggers get their times from dawn and dusk, worked out
 * from the device profile's timezone and location. Scrolling posts the zone and scene of each
 * occurrence passed, and lastMillis marks how far emitting has reached.
 */
package app.calendar2

import android.util.LongSparseArray
import android.util.SparseArray
import evsalio.EffectEditorState.EventType
import evsalio.HardwareModel
import app.calendar.ArithmeticUtils
import app.calendar.DateRange
import app.calendar.RangeUtils
import app.extensions.addDays
import app.extensions.dateRange
import app.extensions.findLandOnTime
import app.extensions.dayOfMonth
import app.extensions.getDays
import app.extensions.isoDayOfWeek
import app.extensions.monthNumber
import app.extensions.getOrPutDays
import app.extensions.getOrPutTimes
import app.extensions.getOrPutTriggers
import app.extensions.getTimes
import app.extensions.plusDays
import app.extensions.withYear
import app.project.Project
import app.project.Zone
import com.gartaro.arcolis.ui.AArcolisPresenter
import com.gartaro.arcolis.ui.playwritescreen.CalendarView
import java.util.Calendar
import schedule.CalendarTrigger
import schedule.Schedule
import timeline.MILLIS_IN_DAY

/**
 * month -> day of month -> time of day (ms) -> triggers
 */
private typealias SceneTriggerTree = SparseArray<SparseArray<LongSparseArray<ArrayList<CalendarScreen.SceneTrigger>>>>

class CalendarScreen(view: CalendarView) : AArcolisPresenter<CalendarView>(view) {

    // Cleared and refilled by rebuildTriggers, and addOccurrence only ever stores dates in the
    // selected year.
    private val triggers: SceneTriggerTree = SparseArray()
    // Time of day up to which occurrences have already been posted; emitTriggersBetween treats it
    // as an exclusive lower bound.
    private var lastMillis: Long = 0L

    private var year: Int
    private var month: Int
    private var day: Int

    // Cursor time of day in milliseconds sent to the view; every date change resets it to 0.
    private var dateTime: Long

    init {
        val now = Calendar.getInstance()
        year = now.get(Calendar.YEAR)
        month = now.monthNumber
        day = now.dayOfMonth
        dateTime = 0L
    }

    // Posts null first to clear the active scene, then refreshes the view and the month/day
    // slices. The tree itself is not rebuilt here.
    private fun setDate(year: Int, month: Int, day: Int) {
        eventBus.postSceneTrigger(value = null)
        this.year = year
        this.month = month
        this.day = day
        dateTime = 0L
        updateDateTime()
        updateTriggers()
    }

    private fun updateDateTime() {
        view.setDateTime(
            year = year,
            month = month,
            day = day,
            timeMillis = dateTime
        )
    }

    // Gives the view the whole tree plus the slice for the selected month and the slice for the
    // selected day.
    private fun updateTriggers() {
        val days = triggers.getDays(month)
        val day = days.getTimes(day)
        view.setTriggers(
            monthTriggerSparseArray = triggers,
            dayTriggerSparseArray = days,
            timeTriggerSparseArray = day
        )
    }

    // Searches only the selected day's times. The selector maps each entry to its key, so the
    // result is a time of day in milliseconds, or null; the default diff of 1_800_000 is 30
    // minutes.
    private fun findNextTrigger(time: Long, diff: Long = 1_800_000L): Long? {
        val trigger = triggers.getDays(month).getTimes(day).findLandOnTime(
            time = time,
            diff = diff,
            selector = { key, _ -> key }
        )
        return trigger?.first
    }

    // A null project is ignored and the existing tree is left as it is.
    private fun onProject(project: Project?) {
        if (project != null) {
            updateDateTime()
            reloadSettings()
        }
    }

    private fun onYearSelected(year: Int) {
        setDate(year, month, day)
        // Occurrences are kept for one year only, so they are worked out again for the new one.
        reloadSettings()
    }

    // With no active device the profile is null, and computeOccurrences falls back to defaults.
    private fun reloadSettings() {
        val activeDevice = resourceProvider.getActiveDevice()
        val profile = activeDevice?.deviceInfo2
        rebuildTriggers(profile)
    }

    // Clearing first keeps occurrences from an earlier project or year out of the tree; with no
    // project the view gets an empty tree.
    private fun rebuildTriggers(profile: HashMap<String, Any?>?) {
        triggers.clear()
        val project = eventBus.currentProject
        if (project != null) {
            project.addTo(profile)
        }
        updateTriggers()
    }

    private inline fun Project.addTo(
        profile: HashMap<String, Any?>?,
    ) {
        this.zones.forEach { zone ->
            zone.scenes.forEach { scene ->
                scene.triggers.forEach { trigger ->
                    addTriggers(
                        zone = zone,
                        scene = scene,
                        trigger = trigger,
                        profile = profile
                    )
                }
            }
        }
    }

    // Drops any occurrence outside the selected year. This is needed because neighbouring years
    // are scanned and solar times can spill into an adjacent day. For example, Dec 31 plus a time
    // past midnight lands on Jan 1 of the next year and is dropped. Triggers at the same time are
    // appended, not replaced.
    private inline fun addOccurrence(
        trigger: SceneTrigger,
        calendar: Calendar,
        time: Long,
    ) {
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.monthNumber
        val day = calendar.dayOfMonth
        if (year == this@CalendarScreen.year) {
            triggers
                .getOrPutDays(month)
                .getOrPutTimes(day)
                .getOrPutTriggers(time)
                .add(trigger)
        }
    }

    // Picks the year span, date span and weekday span from dayType. Other day types keep
    // getStartDate(year, 1)..getEndDate(year, 31) across all weekdays.
    private fun addTriggers(
        zone: Zone,
        scene: Schedule,
        trigger: CalendarTrigger,
        profile: HashMap<String, Any?>?,
    ) {
        var yMin = year
        var yMax = year

        var start = trigger.getStartDate(year, 1)
        var endInclusive = trigger.getEndDate(year, 31)
        var weekOfDayRange = 1..7

        when (trigger.dayType) {
            CalendarTrigger.DayType.EVERY_DAY -> {
                start = trigger.getYearStart(year)
                endInclusive = trigger.getYearEnd(year)
            }
            CalendarTrigger.DayType.SPECIFIC_DATE -> {
                // Scanning year-1..year+1 lets an occurrence on Dec 31 of the previous year that
                // spills past midnight still land on Jan 1 of this year.
                yMax = year + 1
                val specificDate = trigger.getSpecificDate(year)
                yMin = year - 1
                start = specificDate
                endInclusive = specificDate
            }
            CalendarTrigger.DayType.EVERY_WEEK -> {
                // The !! throws if a weekly trigger has no weekDayStart.
                val weekOfDay = CalendarTrigger.Weekday.fromValue(trigger.weekDayStart!!).number
                weekOfDayRange = weekOfDay..weekOfDay
            }
            CalendarTrigger.DayType.EVERY_WEEK_BETWEEN_DAYS -> {
                val weekOfDayStart = CalendarTrigger.Weekday.fromValue(trigger.weekDayStart!!).number
                val weekOfDayEnd = CalendarTrigger.Weekday.fromValue(trigger.weekDayEnd!!).number
                weekOfDayRange = weekOfDayStart..weekOfDayEnd
            }
            else -> {}
        }

        computeOccurrences(
            yearRange = yMin..yMax,
            dateRange = start.dateRange(endInclusive),
            weekOfDaysRange = weekOfDayRange,
            trigger = SceneTrigger(
                zone = zone,
                scene = scene,
                trigger
            ),
            profile = profile
        )
    }

    // For each year, walks the date span one day at a time while holding the previous and next
    // day. This lets a resolved time that overflows the day be placed on the correct neighbour.
    private inline fun computeOccurrences(
        trigger: SceneTrigger,
        dateRange: DateRange,
        yearRange: IntRange,
        weekOfDaysRange: IntRange,
        profile: HashMap<String, Any?>?,
    ) {
        // The safe casts mean a missing or wrongly typed value falls back to 0 or the default
        // coordinate.
        val tzOffset = (profile?.get("TZOffsetSeconds") as? Int) ?: 0
        // Fallback location when the device reports none
        val longitudeDegrees = (profile?.get("LongitudeDegrees") as? Double) ?: -0.136448
        val latitudeDegrees = (profile?.get("LatitudeDegrees") as? Double) ?: 50.820576

        for (year in yearRange) {
            // withYear moves both ends of the span into the year being walked.
            var start = dateRange.start.withYear(year)
            var previous = start.plusDays(-1)
            var next = start.plusDays(1)
            val endInclusive = dateRange.endInclusive.withYear(year)
            while (start <= endInclusive) {
                val weekOfDay = start.isoDayOfWeek
                // Compares the ISO weekday against the span set by addTriggers from
                // Weekday.number.
                if (RangeUtils.isInRange(weekOfDay, weekOfDaysRange)) {

                    val mode = trigger.trigger.triggerType
                    if (mode != CalendarTrigger.TriggerType.TIME) {

                        // Built per day from the date, timezone and location; a null result skips
                        // that day.
                        val setup = HardwareModel.factory
                            .createDeviceProfile(
                                date = start,
                                tzOffset = tzOffset,
                                latitude = latitudeDegrees,
                                longitude = longitudeDegrees
                            )

                        if (setup != null) {
                            val rawTime = trigger.trigger.resolveTime(
                                dawn = setup.first,
                                dusk = setup.second
                            )
                            // A resolved time may leave the day range. For example, rawTime =
                            // MILLIS_IN_DAY + 600_000 goes on the next day at 600_000, while a
                            // negative rawTime goes on the previous day.
                            val calendar = when {
                                rawTime < 0L -> previous
                                rawTime >= MILLIS_IN_DAY -> next
                                else -> start
                            }
                            val time = ArithmeticUtils.longMod(rawTime, MILLIS_IN_DAY)
                            addOccurrence(
                                trigger = trigger,
                                calendar = calendar,
                                time = time,
                            )
                        }
                    } else {
                        // TIME triggers use their fixed time on the current day with no range
                        // check.
                        addOccurrence(
                            trigger = trigger,
                            calendar = start,
                            time = trigger.trigger.time,
                        )
                    }
                }
                // next2 is worked out from previous before previous is overwritten: previous plus
                // 3 is the day after the new start.
                val next2 = previous.addDays(3)
                previous = start
                start = next
                next = next2
            }
        }
    }


    // Posts the triggers whose times on the selected day fall in (startTime, endTime], in the key
    // order of the day's LongSparseArray.
    private fun emitTriggersBetween(startTime: Long, endTime: Long) {

        val days = triggers.getDays(month)
        val trigger = days.getTimes(day)

        for (i in 0 until trigger.size()) {
            val triggerTime = trigger.keyAt(i)
            val toEmit = trigger.valueAt(i) as ArrayList<SceneTrigger>
            if (startTime < triggerTime) {
                if (triggerTime <= endTime) {
                    toEmit.forEach { triggerToEmit ->
                        eventBus.postSceneTrigger(
                            value = Pair(
                                first = triggerToEmit.zone,
                                second = triggerToEmit.scene,
                            )
                        )
                    }
                }
            }
        }
    }

    fun setDay(day: Int) {
        setDate(
            year = year,
            month = month,
            day = day
        )
    }

    // Changing month resets the day to 1.
    fun setMonth(month: Int) {
        setDate(
            year = year,
            month = month,
            day = 1
        )
    }

    // A forward user scroll posts occurrences passed since lastMillis. A backward jump of more
    // than 30 minutes resets lastMillis and clears the scene, so passed occurrences fire again on
    // the next forward scroll. A smaller step back posts nothing: with lastMillis at 36_000_000, a
    // scroll to 35_000_000 is ignored but 30_000_000 resets. Non-user moves snap to a trigger
    // found within 30 minutes and post only the triggers at that time.
    fun onTimeScrolled(
        time: Long,
        fromUserInput: Boolean,
    ) {
        var newTime: Long
        if (fromUserInput) {
            if (time > lastMillis) {
                emitTriggersBetween(
                    startTime = lastMillis,
                    endTime = time
                )
                newTime = time
                lastMillis = time
            } else if (time < lastMillis - 30 * 60 * 1000) {
                lastMillis = time
                newTime = time
                eventBus.postSceneTrigger(value = null)
            } else {
                // ignore
                newTime = time
            }
        } else {
            newTime = time

            val nextTime = findNextTrigger(
                time = time,
                diff = 30 * 60 * 1000L
            )
            if (nextTime != null) {
                newTime = nextTime
                emitTriggersBetween(
                    startTime = newTime - 1,
                    endTime = newTime
                )
            } else {
                eventBus.postSceneTrigger(value = null)
            }
            // lastMillis never drops below either the requested time or the time snapped to.
            lastMillis = maxOf(time, newTime)
        }

        dateTime = newTime
        updateDateTime()
    }

    override fun onCreated() {
        super.onCreated()
        // Year changes reload settings, because the tree holds only the selected year.
        eventBus.observeProject(this@CalendarScreen, true, ::onProject)
        eventBus.observeYear(this) { year ->
            onYearSelected(year)
        }
    }

    override fun onStarted() {
        super.onStarted()
        // Registers the same project and year observers again on each start.
        eventBus.observeProject(this@CalendarScreen, true, ::onProject)
        eventBus.observeYear(this) { year ->
            onYearSelected(year)
        }
    }

    override fun onEvent(eventType: EventType) {
        super.onEvent(eventType)
        when (eventType) {
            // A settings change rebuilds the whole tree with a fresh device profile.
            EventType.SCENE_SETTINGS_CHANGED -> reloadSettings()
            else -> {}
        }
    }

    // The zone and scene are what gets posted when emitting; the trigger supplies the type and
    // time.
    class SceneTrigger(
        val zone: Zone,
        val scene: Schedule,
        val trigger: CalendarTrigger,
    )
}

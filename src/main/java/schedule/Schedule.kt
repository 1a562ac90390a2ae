/*
 * Holds a named schedule made of calendar triggers and fixture timelines, and answers questions
 * about every effect across those timelines. Each query flattens all timelines' effects on demand,
 * so results always reflect the current list contents without any cached state. Value queries read
 * effect levels, and the end-time query reads effect end times; with no effects, all of them fall
 * back to zero.
 */
package schedule

import app.calendar.TimeFormatter
import app.project.FixtureEffects
import effect.BaseEffect

class Schedule constructor(
    var timestamp: Long,
    val dasuid: String,
    var name: String,
    var priority: Int = 0,
    var level: Int = 0,
    var label: String? = null,
    var enabled: Boolean = true,
    val triggers: ArrayList<CalendarTrigger> = arrayListOf()
) {
    val timelines = arrayListOf<FixtureEffects>()

    override fun toString(): String {
        return name
    }

    // add a timeline in position 0; this is so that the most recently added timelines come first in the list
    fun addTimeline (timeline: FixtureEffects) {
        timelines.add(0, timeline)
    }

    fun addTrigger(trigger: CalendarTrigger) {
        triggers.add(trigger)
    }

    /**
     * Because timelines are kept newest first, a duplicated id resolves to the most recently added
     * timeline; returns null when none match.
     */
    fun getTimelineById(id: Long): FixtureEffects? {
        return timelines.firstOrNull {it.id == id}
    }

    /**
     * Asks each timeline to search its own effects, returning the first (newest) timeline that
     * reports a match, or null.
     */
    fun getTimelineContaining(id: Long): FixtureEffects? {
        return timelines.firstOrNull {it.findEffect(id) != null}
    }

    /**
     * Merges effects from all timelines and orders them by ascending level; the sort is stable, so
     * equal levels keep timeline order.
     */
    fun getEvents() : List<BaseEffect> {
        return timelines.flatMap { it.effects }.sortedWith { c, d -> compareByValue(c, d) }.toList()
    }

    private fun compareByValue(c: BaseEffect, d: BaseEffect): Int =
        if (c.level > d.level) 1 else if (c.level < d.level) -1 else 0

    /**
     * An empty schedule yields 0f rather than throwing, since minOf fails on an empty list.
     */
    fun getMinValue() : Float {
        val size = timelines.flatMap { it.effects }.size
        return if (size > 0) {
            timelines.flatMap { it.effects }.minOf { it.level }
        } else {
            0f
        }
    }

    /**
     * Same empty guard as the minimum: no effects gives 0f.
     */
    fun getMaxValue() : Float {
        val size = timelines.flatMap { it.effects }.size

        return if (size > 0) {
            timelines.flatMap { it.effects }.maxOf { it.level }
        } else {
            0f
        }
    }

    /**
     * Latest end time over all effects; starts at 0, so with no effects, or only non-positive end
     * times, it returns 0.
     */
    fun getEndTime() : Long {
        var time = 0L
        val effects = timelines.flatMap { it.effects }.toTypedArray()
        for (i in effects.indices) {
            if (effects[i].endTime > time) {
                time = effects[i].endTime
            }
        }
        return time
    }

    fun getFormattedEndTime() : String {
        return TimeFormatter.formatAdaptive(getEndTime())
    }


}

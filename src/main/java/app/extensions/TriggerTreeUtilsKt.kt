package app.extensions

import android.util.LongSparseArray
import android.util.SparseArray
import kotlin.math.abs

// A tree of calendar occurrences: month number -> day of month -> time of day (ms) -> items.

/**
 * The days of the month, or an empty array (not stored) when the month has none.
 */
fun <T> SparseArray<SparseArray<LongSparseArray<T>>>.getDays(month: Int): SparseArray<LongSparseArray<T>> =
    get(month) ?: SparseArray()

/**
 * The times of the day, or an empty array (not stored) when the day has none.
 */
fun <T> SparseArray<LongSparseArray<T>>.getTimes(day: Int): LongSparseArray<T> =
    get(day) ?: LongSparseArray()

fun <T> SparseArray<SparseArray<LongSparseArray<T>>>.getOrPutDays(month: Int): SparseArray<LongSparseArray<T>> =
    get(month) ?: SparseArray<LongSparseArray<T>>().also { put(month, it) }

fun <T> SparseArray<LongSparseArray<T>>.getOrPutTimes(day: Int): LongSparseArray<T> =
    get(day) ?: LongSparseArray<T>().also { put(day, it) }

fun <T> LongSparseArray<ArrayList<T>>.getOrPutTriggers(time: Long): ArrayList<T> =
    get(time) ?: ArrayList<T>().also { put(time, it) }

/**
 * The entry whose selected time lies nearest to time and no further than diff from it, as (time,
 * value); null when there is none. Of two equally near entries the earlier key wins.
 */
inline fun <T> LongSparseArray<T>.findLandOnTime(
    time: Long,
    diff: Long,
    selector: (key: Long, value: T) -> Long
): Pair<Long, T>? {
    var found: Pair<Long, T>? = null
    var foundDistance = Long.MAX_VALUE
    for (i in 0 until size()) {
        val value = valueAt(i)
        val selected = selector(keyAt(i), value)
        val distance = abs(selected - time)
        if (distance <= diff && distance < foundDistance) {
            found = Pair(selected, value)
            foundDistance = distance
        }
    }
    return found
}

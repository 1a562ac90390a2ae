/*
 * Helpers for collecting fixture ids, finding the latest effect end time, overwriting or appending
 * list entries, and indexing a collection cyclically.
 */
package app.extensions

import effect.BaseEffect
import fixture.FixtureComponent

inline fun Collection<FixtureComponent>.toIdList(): ArrayList<Long>
{
    val size = this.size
    val result = ArrayList<Long>(size)
    this.forEach {
        result.add(it.id)
    }
    return result
}

/**
 * Starts from 0, so an empty collection gives 0.
 */
inline fun Collection<BaseEffect>.maxDuration(): Long =
    this.fold(0L) { maxEndTime, effect -> if (effect.endTime > maxEndTime) effect.endTime else maxEndTime }

inline fun <T> MutableList<T>.setOrAdd(
    index: Int,
    element: T
)
{
    if (index < size)
    {
        this[index] = element
    }
    else
    {
        add(element)
    }
}

/**
 * An empty collection throws on index % 0.
 */
inline fun <T> Collection<T>.getCircular(index: Int): T = elementAt(index % this.size)

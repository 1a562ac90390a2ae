package app.support

import android.os.SystemClock

/**
 * Counts tick calls in fixed windows of intervalMillis and, on the first tick after a window ends,
 * reports events per second to callback or the debug log.
 */
class RateCounter(
    private val rateName: String,
    private val eventName: String,
    private val intervalMillis: Long = 10000L,
    private val callback: ((rate: Float) -> Unit)? = null
) {
    private var windowStart: Long = -1L
    private var windowEnd: Long = 0L
    private var count: Int = 0

    private fun startWindow(start: Long) {
        windowStart = start
        windowEnd = start + intervalMillis
        count = 1
    }
    fun tick() {
        val now = SystemClock.elapsedRealtime()
        with (windowStart) {
            when {
                // A start of -1 (initial or after reset) opens a window in which this tick counts
                // as 1.
                this <= 0L -> startWindow(now)
                now >= windowEnd -> {
                    // Uses the real elapsed time: 50 ticks closed 10000 ms after start give 5.0/s;
                    // the closing tick opens the next window.
                    val rate = count * 1000.0f / (now - this)
                    if (callback != null) callback.invoke(rate)
                    else Logger.debug(TAG, "$rateName rate = $rate $eventName / s")
                    startWindow(now)
                }
                else -> {
                    count++
                }
            }
        }
    }

    fun reset() {
        windowStart = -1L
    }

    companion object {
        private const val TAG = "RateCounter"
    }
}

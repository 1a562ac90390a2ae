package app.calendar

import android.os.SystemClock

/**
 * Measures how long a named piece of work takes, from construction until [stop], and logs it.
 */
class EventTimer(private val eventName: String) {

    private val startTime = SystemClock.elapsedRealtime()

    /**
     * Logs and returns the milliseconds since construction. Each call measures from the same start.
     */
    fun stop(): Long {
        val elapsed = SystemClock.elapsedRealtime() - startTime
        TagLogger.debug("EventTimer", "$eventName took $elapsed ms")
        return elapsed
    }
}

package app.support

object TimeUtils {
    /**
     * Wall-clock time in UTC milliseconds, the unit of the local projects' update times.
     */
    fun now(): Long = System.currentTimeMillis()
}

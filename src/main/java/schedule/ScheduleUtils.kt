/*
 * Looks up a schedule's position by matching the given string against each schedule's dasuid,
 * returning -1 when nothing matches or the string is null.
 */
package schedule

fun Collection<Schedule>.indexOfName(name: String?) : Int {
    return indexOfFirst { schedule -> schedule.dasuid == name }
}

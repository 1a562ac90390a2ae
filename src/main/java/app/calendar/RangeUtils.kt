package app.calendar

object RangeUtils {

    /**
     * Whether value lies in range, both ends included. A range whose first value is past its last
     * runs round: 6..2 holds 6, 7, 1 and 2, as weekdays from Saturday to Tuesday.
     */
    fun isInRange(value: Int, range: IntRange): Boolean =
        if (range.first <= range.last) value in range
        else value >= range.first || value <= range.last
}

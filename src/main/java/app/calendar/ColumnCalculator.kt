package app.calendar

object ColumnCalculator {

    /**
     * How many items of itemSize fit across width less a margin on each side; at least 1. For
     * example, width 1000, margin 20 and item 64 give 15.
     */
    fun columnCount(width: Int, horizontalMargin: Int, itemSize: Int): Int =
        ((width - 2 * horizontalMargin) / itemSize.coerceAtLeast(1)).coerceAtLeast(1)
}

package swipe

/**
 * Told when a row of a list is swiped away or dragged to another position.
 */
interface SwipeListener {
    /** The row at [position] was swiped away. */
    fun onItemSwiped(position: Int)

    /** The row at [fromPosition] was dragged one step, to [toPosition]. */
    fun onItemMoved(fromPosition: Int, toPosition: Int)
}

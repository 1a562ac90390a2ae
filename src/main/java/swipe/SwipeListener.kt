package swipe

/**
 * Told by a list's ItemTouchHelper callback when one of its rows is dragged to another place or
 * swiped away. A listener overrides only what its list allows.
 */
interface SwipeListener {
    /** The row at [fromPosition] was dragged one step, to [toPosition]. */
    fun onItemMove(fromPosition: Int, toPosition: Int) {}

    /** The row dragged from [fromPosition] was dropped at [toPosition]. */
    fun onItemMoved(fromPosition: Int, toPosition: Int) {}

    /** The row at [position] was swiped away. */
    fun onItemDismiss(position: Int) {}
}

package swipe

/**
 * Told when a row of a list is swiped away or dragged to another position, as an ItemTouchHelper
 * callback reports it. Each callback does nothing unless the adapter overrides it.
 *
 * The lists of the app hear these under two sets of names: onItemSwiped, onItemMoved (one step of
 * a drag) and onItemMoveFinished, or onSwipe, onMove (one step) and onMoveComplete; each touch
 * helper callback calls the names its adapter implements.
 */
interface SwipeListener {
    /** The row at [position] was swiped away. */
    fun onItemSwiped(position: Int) {}

    /** The row at [fromPosition] was dragged one step, to [toPosition]. */
    fun onItemMoved(fromPosition: Int, toPosition: Int) {}

    /** A drag has ended: the row that started at [fromPosition] was let go at [toPosition]. */
    fun onItemMoveFinished(fromPosition: Int, toPosition: Int) {}

    /** A row is being dragged one step, from [fromPosition] to [toPosition]. */
    fun onMove(fromPosition: Int, toPosition: Int) {}

    /** The row at [position] was swiped away. */
    fun onSwipe(position: Int) {}

    /** A drag has ended: the row that was at [fromPosition] now rests at [toPosition]. */
    fun onMoveComplete(fromPosition: Int, toPosition: Int) {}
}

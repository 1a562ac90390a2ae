package swipe

/**
 * What a list adapter hears from the touch helper that drags and swipes its rows. Each callback
 * does nothing unless the adapter overrides it.
 */
interface SwipeListener {

    /**
     * A row is being dragged one step, from [fromPosition] to [toPosition].
     */
    fun onMove(fromPosition: Int, toPosition: Int) {}

    /**
     * The row at [position] was swiped away.
     */
    fun onSwipe(position: Int) {}

    /**
     * A drag has ended: the row that was at [fromPosition] now rests at [toPosition].
     */
    fun onMoveComplete(fromPosition: Int, toPosition: Int) {}
}

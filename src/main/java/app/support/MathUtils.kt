package app.support

/**
 * Float helpers with the fraction given first, as the view mappings use them.
 */
object MathUtils {

    /**
     * The value at fraction t from start to end: lerp(0.5f, 10f, 20f) is 15f.
     */
    fun lerp(t: Float, start: Float, end: Float): Float = Interpolator2.interpolate(t, start, end)

    /**
     * The distance between the points (x1, y1) and (x2, y2).
     */
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float =
        app.calendar.MathUtils.distance(x1, y1, x2, y2)
}

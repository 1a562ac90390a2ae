package app.calendar

/**
 * Plane geometry on Point2D.
 */
object GeometryUtils {

    /**
     * Whether the segment from [start] to [end] has any point inside or on the rectangle spanned
     * by ([x1], [y1]) and ([x2], [y2]), the corners in any order. The segment is clipped against
     * each side in turn (Liang–Barsky); it hits when some part of it survives.
     */
    fun rectIntersectsSegment(
        x1: Float, y1: Float, x2: Float, y2: Float,
        start: Point2D, end: Point2D
    ): Boolean {
        val left = minOf(x1, x2)
        val right = maxOf(x1, x2)
        val top = minOf(y1, y2)
        val bottom = maxOf(y1, y2)
        val dx = end.positionX - start.positionX
        val dy = end.positionY - start.positionY
        var tEnter = 0f
        var tLeave = 1f
        // Each pair is (p, q) of the inequality p·t <= q for one side of the rectangle.
        val sides = arrayOf(
            floatArrayOf(-dx, start.positionX - left),
            floatArrayOf(dx, right - start.positionX),
            floatArrayOf(-dy, start.positionY - top),
            floatArrayOf(dy, bottom - start.positionY)
        )
        for ((p, q) in sides.map { it[0] to it[1] }) {
            if (p == 0f) {
                // Parallel to this side: outside it means no hit at all.
                if (q < 0f) return false
            } else {
                val t = q / p
                if (p < 0f) {
                    if (t > tLeave) return false
                    if (t > tEnter) tEnter = t
                } else {
                    if (t < tEnter) return false
                    if (t < tLeave) tLeave = t
                }
            }
        }
        return tEnter <= tLeave
    }
}

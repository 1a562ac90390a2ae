package app.extensions

import android.graphics.RectF

/**
 * Tests of a rectangle against a selection rectangle given by two corners in any order.
 */
object HitTester {

    /** Whether the selection spanned by ([x1], [y1]) and ([x2], [y2]) holds [bounds] whole. */
    fun labelContains(bounds: RectF, x1: Float, y1: Float, x2: Float, y2: Float): Boolean =
        minOf(x1, x2) <= bounds.left && maxOf(x1, x2) >= bounds.right &&
            minOf(y1, y2) <= bounds.top && maxOf(y1, y2) >= bounds.bottom

    /** Whether the selection spanned by ([x1], [y1]) and ([x2], [y2]) overlaps [bounds]; touching edges count. */
    fun labelOverlaps(bounds: RectF, x1: Float, y1: Float, x2: Float, y2: Float): Boolean =
        minOf(x1, x2) <= bounds.right && maxOf(x1, x2) >= bounds.left &&
            minOf(y1, y2) <= bounds.bottom && maxOf(y1, y2) >= bounds.top
}

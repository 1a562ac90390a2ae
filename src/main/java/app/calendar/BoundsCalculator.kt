/*
 * Computes the smallest box enclosing every element of a collection, with a caller-supplied
 * function writing each element's rectangle into a shared scratch RectF. Every public entry point
 * ends up in fillBounds; the others only allocate a Bounds or RectF to receive the result.
 */
package app.calendar

import android.graphics.RectF

object BoundsCalculator {

    fun <T> boundsOf(
        objectCollection: Collection<T>,
        boundaryFunction: (T, RectF) -> Unit
    ): RectF {
        val bounds = RectF()
        boundsInto(objectCollection, boundaryFunction, bounds)
        return bounds
    }

    fun <T> boundsInto(
        objectCollection: Collection<T>,
        boundaryFunction: (T, RectF) -> Unit,
        boundary: RectF
    ) {
        return calculateBounds(objectCollection, boundaryFunction).copyTo(boundary)
    }

    fun <T> calculateBounds(
        objectCollection: Collection<T>,
        boundaryFunction: (T, RectF) -> Unit
    ): Bounds {
        val bounds = Bounds()
        fillBounds(objectCollection, boundaryFunction, bounds)
        return bounds
    }

    fun <T> fillBounds(
        objectCollection: Collection<T>,
        boundaryFunction: (T, RectF) -> Unit,
        bounds: Bounds
    ) {

        // An empty collection yields an all-zero box rather than infinite edges.
        if (objectCollection.size < 1) {
            bounds.clear()
            return
        }

        // One scratch rect is reused for all elements, so the boundary function has to write all
        // four edges on every call or stale values from the previous element carry over.
        val temporaryRect = RectF()
        // Edges start at opposite infinities so the first rect always replaces them; e.g. rects
        // (0,0,2,2) and (1,-1,3,1) give (0,-1,3,2).
        var l = Float.POSITIVE_INFINITY
        var t = Float.POSITIVE_INFINITY
        var r = Float.NEGATIVE_INFINITY
        var b = Float.NEGATIVE_INFINITY

        for (obj in objectCollection) {
            boundaryFunction.invoke(obj, temporaryRect)
            l = kotlin.math.min(l, temporaryRect.left)
            t = kotlin.math.min(t, temporaryRect.top)
            r = kotlin.math.max(r, temporaryRect.right)
            b = kotlin.math.max(b, temporaryRect.bottom)
        }

        bounds.set(l, t, r, b)

    }

}

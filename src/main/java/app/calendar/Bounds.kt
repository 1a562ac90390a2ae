/*
 * Holds a rectangle's edges plus its centre, which change only through set and clear, and converts
 * them to or into an Android RectF. Width and height are computed on each read from the current
 * edges, while the centre is stored and only recomputed by set.
 */
package app.calendar

import android.graphics.RectF

class Bounds(
    left: Float = 0F,
    top: Float = 0F,
    right: Float = 0F,
    bottom: Float = 0F,
    centerX: Float = 0F,
    centerY: Float = 0F
) {

    var left: Float = left
        private set
    var top: Float = top
        private set
    var right: Float = right
        private set
    var bottom: Float = bottom
        private set
    var centerX: Float = centerX
        private set
    var centerY: Float = centerY
        private set

    val height: Float get() = this.bottom - this.top
    val width: Float get() = this.right - this.left

    fun clear() {
        this.left = 0F
        this.top = 0F
        this.right = 0F
        this.bottom = 0F
        this.centerX = 0F
        this.centerY = 0F
    }

    fun contains(x: Float, y: Float) =
        x >= this.left && x <= this.right && y >= this.top && y <= this.bottom

    fun toRectF() = RectF(this.left, this.top, this.right, this.bottom)

    fun copyTo(boundary: RectF) {
        boundary.left = this.left
        boundary.top = this.top
        boundary.right = this.right
        boundary.bottom = this.bottom
    }

    fun set(l: Float, t: Float, r: Float, b: Float) {
        this.left = l
        this.top = t
        this.right = r
        this.bottom = b

        // The centre is the midpoint of each pair of edges, e.g. set(0, 0, 10, 4) gives centre (5,
        // 2).
        this.centerX = (l + r) * 0.5f
        this.centerY = (t + b) * 0.5f
    }

}

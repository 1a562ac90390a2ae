/*
 * Rotates points by a set angle using cached sine and cosine, either about the origin or about a
 * given pivot, and can also apply the opposite rotation.
 */
package app.calendar

class Rotation2D constructor(degrees: Int = 0) {

    private var sin = 0.0f
    private var cos = 1.0f

    init {
        setDegrees(degrees)
    }

    /**
     * Maps (x, y) to (x·cos + y·sin, y·cos − x·sin); with 90 degrees, (1, 0) becomes (0, −1).
     */
    fun rotate(x: Float, y: Float) =
        Point2D(x * this.cos + y * this.sin, y * this.cos - x * this.sin)

    fun rotateAround(x: Float, y: Float, originX: Float, originY: Float): Point2D {
        val (offsX, offsY) = rotate(x - originX, y - originY)
        return Point2D(originX + offsX, originY + offsY)
    }

    fun rotatePoint(originalPosition: Point2D, originX: Float, originY: Float): Point2D {
        return rotateAround(
            originalPosition.positionX,
            originalPosition.positionY,
            originX, originY
        )
    }

    /**
     * Uses the transpose of rotate, so inverseRotate(rotate(p)) returns p up to float rounding.
     */
    fun inverseRotate(x: Float, y: Float) =
        Point2D(x * this.cos - y * this.sin, x * this.sin + y * this.cos)

    fun inverseRotateAround(x: Float, y: Float, originX: Float, originY: Float): Point2D {
        val (offsX, offsY) = inverseRotate(x - originX, y - originY)
        return Point2D(originX + offsX, originY + offsY)
    }

    /**
     * The factor is π/180, converting degrees to radians.
     */
    fun setDegrees(degrees: Int) = setRadians(degrees * 0.017453292f)

    fun setRadians(radians: Float) {
        this.cos = kotlin.math.cos(radians.toDouble()).toFloat()
        this.sin = kotlin.math.sin(radians.toDouble()).toFloat()
    }

}

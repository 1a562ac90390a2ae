/*
 * A mutable two-dimensional float point that supports destructuring into (x, y) and equality by
 * value.
 */
package app.calendar

class Point2D(private var x: Float = 0F, private var y: Float = 0F) {

    operator fun component1() = this.x
    operator fun component2() = this.y

    val positionX: Float get() = this.x
    val positionY: Float get() = this.y

    fun setX(x: Float) {
        this.x = x
    }

    fun setY(y: Float) {
        this.y = y
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Point2D) return false
        // Float.compare counts NaN as equal to itself and tells 0.0 apart from -0.0, unlike ==.
        return java.lang.Float.compare(x, other.x) == 0 && java.lang.Float.compare(y, other.y) == 0
    }

    override fun hashCode() = x.hashCode() * 31 + y.hashCode()
    override fun toString() = "( $x, $y )"

}

package app.calendar

import android.graphics.PointF
import kotlin.math.roundToInt

object ArithmeticUtils {

/** Returns the divisor of target closest to start, searching upward first; target if none. */
fun findDivisorNear(target: Int, start: Int): Int {
    // At each distance, start + i is tried before start - i, so findDivisorNear(12, 5) returns 6.
    // For start >= 1, start - i reaches 1 before 0. A start of 0 with a positive target throws
    // ArithmeticException.
    for (i in 0..target - 1) {
        if (target % (start + i) == 0) {
            return start + i
        } else if (target % (start - i) == 0) {
            return start - i
        }
    }
    return target
}

/**
 * @param  otherPoint
 * *
 * @return A point's distance from another.
 */
fun PointF.distance(otherPoint: PointF): Float {
    return MathUtils.distance(this.x, this.y, otherPoint.x, otherPoint.y)
}

/**
 * Returns the floating point modulus of the given `dividend` and `divisor` in the
 * proper range. Like intMod, but for floats. Example: floatMod(-0.5f, 5f) returns 4.5f. Example:
 * `floatMod(112f, 60f) == 52f`
 *
 * @param  dividend The dividend (from -inf to +inf).
 * *
 * @param  divisor The divisor (from -inf to +inf). Cannot be 0.
 * *
 * @return The modulus in the range 0 .. `|divisor|`.
 */
fun floatMod(dividend: Float, divisor: Float): Float {
    // The outer % folds an exact negative multiple back to 0: -10f % 5f + 5f is 5f, and % 5f then
    // gives 0f.
    return ((if (dividend < 0) (dividend % divisor + divisor) else (dividend)) % divisor)
}

/**
 * Returns the integer modulus of the given `dividend` and `divisor`, shifted into the
 * divisor's range for negative dividends. Example: intMod(-1, 5) returns 4.
 *
 * @param  dividend The dividend.
 * *
 * @param  divisor The divisor. Cannot be 0.
 * *
 * @return The modulus.
 */
fun intMod(dividend: Int, divisor: Int): Int {
    return if (dividend < 0) ((dividend % divisor + divisor) % divisor) else dividend % divisor
}

/** Like intMod, but with longs.  */
fun longMod(dividend: Long, divisor: Long): Long {
    return if (dividend < 0) ((dividend % divisor + divisor) % divisor) else dividend % divisor
}

/**
 * Rounds to the nearest step! If we have something like `roundToStep(18f, 5f)`, the
 * result is 20.
 *
 * @param  z
 * *
 * @param  step
 * * @return The multiple of step nearest to z.
 */
fun roundToStep(z: Float, step: Float): Float {
    // roundToInt rounds halves up. roundToStep(17.5f, 5f) is 20f, but roundToStep(-17.5f, 5f) is
    // -15f.
    return (z / step).roundToInt() * step
}

/**
 * The next multiple of step above z. See roundToStep.
 *
 * @param  z
 * *
 * @param  step
 * * @return The smallest multiple of step that is greater than z.
 */
fun ceilToStep(z: Float, step: Float): Float {
    // Exact multiples move up a full step: ceilToStep(20f, 5f) is 25f, while 18f gives 20f.
    return Math.floor((z / step + 1).toDouble()).toFloat() * step
}

}

package app.support

import kotlin.math.abs

/**
 * Linear interpolation between two values and back, with the fraction given first.
 */
object Interpolator2 {

    /**
     * The value at fraction t from start to end: interpolate(0.25f, 0f, 8f) is 2f. Fractions
     * outside 0..1 extrapolate.
     */
    fun interpolate(t: Float, start: Float, end: Float): Float = start + (end - start) * t

    /**
     * The fraction at which value lies from start to end: inverseLerp(0f, 8f, 2f) is 0.25f. Equal
     * ends give infinity or NaN.
     */
    fun inverseLerp(start: Float, end: Float, value: Float): Float = (value - start) / (end - start)

    /**
     * As inverseLerp, with the receiver as start.
     */
    @JvmName("inverseLerpFrom")
    fun Float.inverseLerp(end: Float, value: Float): Float = inverseLerp(this, end, value)

    /**
     * Maps value from inStart..inEnd to outStart..outEnd: mapRange(0f, 1f, 0.5f, 10f, 20f) is 15f.
     */
    fun mapRange(inStart: Float, inEnd: Float, value: Float, outStart: Float, outEnd: Float): Float =
        interpolate(inverseLerp(inStart, inEnd, value), outStart, outEnd)

    /**
     * How far apart two whole numbers are, never negative.
     */
    fun distance(a: Int, b: Int): Int = abs(b - a)
}

package app.ui.util

import kotlin.math.PI

/**
 * Float helpers for the touch controls: clamping, wrapping and angles.
 */
object FloatMath {

    private const val FULL_TURN = (2.0 * PI).toFloat()

    fun clamp01(value: Float): Float = value.coerceIn(0f, 1f)

    fun square(value: Float): Float = value * value

    /**
     * The remainder of value by divisor, in 0 up to divisor: mod(-30f, 360f) is 330f.
     */
    fun mod(value: Float, divisor: Float): Float {
        val remainder = value % divisor
        return if (remainder < 0f) remainder + divisor else remainder
    }

    /**
     * Wraps value into 0 up to range, as mod does: wrap(370f, 360f) is 10f.
     */
    fun wrap(value: Float, range: Float): Float = mod(value, range)

    /**
     * Wraps an angle in radians into 0 up to 2π.
     */
    fun wrapAngle(radians: Float): Float = mod(radians, FULL_TURN)

    /**
     * The signed turn in radians from one angle to another the short way round, in -π to π: from
     * 350° to 10° is +20°, not -340°.
     */
    fun angleDelta(fromRadians: Float, toRadians: Float): Float {
        val delta = wrapAngle(toRadians - fromRadians)
        return if (delta > PI.toFloat()) delta - FULL_TURN else delta
    }

    /**
     * The angle in radians as a fraction of a full turn: π gives 0.5.
     */
    fun radiansToFraction(radians: Float): Float = radians / FULL_TURN

    /**
     * An angle in degrees as radians in 0 up to 2π: -90° gives 3π/2.
     */
    fun normalizeAngle(degrees: Float): Float = wrapAngle(Math.toRadians(degrees.toDouble()).toFloat())
}

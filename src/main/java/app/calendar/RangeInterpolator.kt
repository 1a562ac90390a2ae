/*
 * Interpolates a float between two positions and holds the end values outside them instead of
 * extrapolating.
 */
package app.calendar

class RangeInterpolator constructor(
    fromValue: Float,
    fromAt: Number,
    toValue: Float,
    toAt: Number
) :
    AbstractLinearInterpolator<Float>(fromValue, fromAt, toValue, toAt) {

    // Clamps to the end values outside the interpolated range
    override fun valueAt(nowAt: Number): Float {
        // Positions are compared as doubles so any Number works; e.g. from 0 at position 0 to 10
        // at position 2, position 5 gives 10 and position -1 gives 0.
        val comparable = nowAt.toDouble()
        return when {
            comparable < getFromAt().toDouble() -> {
                getFromValue()
            }
            comparable > getToAt().toDouble() -> {
                getToValue()
            }
            else -> {
                super.valueAt(nowAt)
            }
        }
    }

}

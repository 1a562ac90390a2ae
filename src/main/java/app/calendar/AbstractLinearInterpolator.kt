package app.calendar

/**
 * Interpolates linearly from fromValue at position fromAt to toValue at position toAt, and
 * extrapolates beyond them. The value comes back in the number type of fromValue.
 */
abstract class AbstractLinearInterpolator<T : Number>(
    private val fromValue: T,
    private val fromAt: Number,
    private val toValue: T,
    private val toAt: Number
) {
    fun getFromValue(): T = fromValue
    fun getFromAt(): Number = fromAt
    fun getToValue(): T = toValue
    fun getToAt(): Number = toAt

    /**
     * Equal positions give NaN or infinity for Float and Double values.
     */
    open fun valueAt(nowAt: Number): T {
        val fraction = (nowAt.toDouble() - fromAt.toDouble()) / (toAt.toDouble() - fromAt.toDouble())
        val value = fromValue.toDouble() + (toValue.toDouble() - fromValue.toDouble()) * fraction
        @Suppress("UNCHECKED_CAST")
        return when (fromValue) {
            is Float -> value.toFloat()
            is Int -> value.toInt()
            is Long -> value.toLong()
            is Short -> value.toInt().toShort()
            is Byte -> value.toInt().toByte()
            else -> value
        } as T
    }
}

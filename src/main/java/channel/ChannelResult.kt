/*
 * Wraps either a plain element or a Failed marker in a single value, so one result type can report
 * success, a plain failure or closure; Closed is a Failed that also carries a cause.
 */
package channel

@JvmInline
public value class ChannelResult<out T> internal constructor(private val value: Any?) {

    public fun isSuccess(): Boolean = value !is Failed

    @Suppress("UNCHECKED_CAST")
    public fun getOrNull(): T? = if (value is Failed) null else value as T

    /**
     * Only a Closed result yields a throwable; success and plain failure give null, as does a
     * Closed with a null cause.
     */
    public fun exceptionOrNull(): Throwable? = (value as? Closed)?.cause

    override fun toString(): String =
        if (value is Closed) value.toString() else "Value($value)"

    public open class Failed {
        public override fun toString(): String = "Failed"
    }

    public class Closed(@JvmField public val cause: Throwable?) : Failed() {
        override fun equals(other: Any?): Boolean = other is Closed && cause == other.cause
        override fun hashCode(): Int = cause?.hashCode() ?: 0
        override fun toString(): String = "Closed($cause)"
    }

    public companion object {
        /**
         * One shared instance backs every failure() result, since a plain failure carries no data.
         */
        private val failed = Failed()

        public fun <E> closed(cause: Throwable?): ChannelResult<E> = ChannelResult(Closed(cause))

        public fun <E> failure(): ChannelResult<E> = ChannelResult(failed)

        public fun <E> of(element: E): ChannelResult<E> = ChannelResult(element)
    }
}

/*
 * Abstract random source: subclasses supply raw bits and unbounded values, and the base derives
 * bounded ints and doubles from them. The companion Default is itself a RandomBase, so
 * RandomBase.Default can be called directly. It takes its delegate from PlatformSupport once, when
 * the companion is initialized.
 */
package random

import java.io.Serializable
import platform.PlatformSupport

abstract class RandomBase {
    abstract fun nextBits(bitCount: Int): Int

    abstract fun nextInt(): Int

    abstract fun nextInt(until: Int): Int

    open fun nextInt(from: Int, until: Int): Int {
        RangeChecks.checkInt(from, until)
        val n = until - from

        // n is the span, which is negative or MIN_VALUE when until − from overflows. MIN_VALUE
        // stands for a span of exactly 2^31 and takes the power-of-two path, because (−n and n) ==
        // n holds for it.
        return if ((n > 0) || (n == Int.MIN_VALUE)) {
            if (((-n) and n) == n) {
                nextBits(RangeChecks.log2(n)) + from
            } else {
                var v: Int
                do {
                    val bits = nextInt() ushr 1

                    v = bits % n
                } while ((bits - v + (n - 1)) < 0)
                v + from
            }
        } else {
            var rv: Int

            // This branch handles spans too wide for a positive Int, such as from = −2,000,000,000
            // to until = 2,000,000,000; full ints are drawn until one falls inside the range.
            do {
                rv = nextInt()
            } while ((from > rv) || (rv >= until))

            rv
        }
    }

    abstract fun nextBoolean(): Boolean

    abstract fun nextDouble(): Double

    open fun nextDouble(from: Double, until: Double): Double {
        RangeChecks.checkDouble(from, until)
        val size = until - from

        // An infinite span between finite ends, such as −Double.MAX_VALUE to Double.MAX_VALUE, is
        // built from the halved ends with the offset added twice, so no intermediate value
        // overflows.
        return if (size.isInfinite() && from.isFinite() && until.isFinite()) {
            val halfDelta = (until / 2 - from / 2)
            val offset = nextDouble() * halfDelta

            from + offset + offset
        } else {
            from + nextDouble() * size
        }.let {
            // Rounding can reach until, so the result is pulled to the next double below it to
            // keep the upper bound exclusive.
            if (it >= until) {
                Math.nextAfter(until, Double.NEGATIVE_INFINITY)
            } else {
                it
            }
        }
    }

    abstract fun nextFloat(): Float

    // Delegates every call to the platform's default generator.
    companion object Default : RandomBase(), Serializable {
        private val defaultImpl = PlatformSupport.implementations.defaultRandom()

        override fun nextBits(bitCount: Int): Int {
            return defaultImpl.nextBits(bitCount)
        }

        override fun nextInt(): Int {
            return defaultImpl.nextInt()
        }

        override fun nextInt(until: Int): Int {
            return defaultImpl.nextInt(until)
        }

        override fun nextInt(from: Int, until: Int): Int {
            return defaultImpl.nextInt(from, until)
        }

        override fun nextBoolean(): Boolean {
            return defaultImpl.nextBoolean()
        }

        override fun nextDouble(): Double {
            return defaultImpl.nextDouble()
        }

        override fun nextDouble(from: Double, until: Double): Double {
            return defaultImpl.nextDouble(from, until)
        }

        override fun nextFloat(): Float {
            return defaultImpl.nextFloat()
        }
    }
}

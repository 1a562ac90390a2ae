/*
 * Gives BaseRandom a java.util.Random per thread, created the first time each thread calls
 * getRandom.
 */
package random

import java.util.Random

class DefaultRandom : BaseRandom() {
    // One generator per thread.
    private val implStorage = object : ThreadLocal<Random>() {
        override fun initialValue(): Random {
            return Random()
        }
    }

    override fun getRandom(): Random {
        return implStorage.get()
    }
}

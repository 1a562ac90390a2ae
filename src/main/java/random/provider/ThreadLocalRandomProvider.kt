/*
 * Serves random numbers from the calling thread's ThreadLocalRandom, calling current() on each
 * access so every thread uses its own generator.
 */
package random.provider

import random.BaseRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Delegates to [ThreadLocalRandom].
 */
class ThreadLocalRandomProvider internal constructor() : BaseRandom() {
    override val java: Random
        get() = ThreadLocalRandom.current()

    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)
}

/*
 * Builds an e_2 through l_2 from a serializer, a file producer and a scope. It falls back to
 * e0.a_2 when no corruption handler is given and wraps all migrations into a single action via
 * d_2.b.
 */
package d0

import o7.j0_2
import java.io.File

object f_2 {
    fun <T> a(
        serializer: j_2<T>,
        corruptionHandler: e0.b_2<T>?,
        migrations: List<c_2<T>>,
        scope: j0_2,
        produceFile: () -> File
    ): e_2<T> {
        val defaultCorruptionHandler = corruptionHandler ?: e0.a_2<T>()
        val list = listOf(d_2.b(migrations))
        return l_2(produceFile, serializer, list, defaultCorruptionHandler, scope)
    }
}

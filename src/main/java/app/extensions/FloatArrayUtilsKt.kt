/*
 * Returns the default for any index outside the array.
 */
package app.extensions

fun FloatArray.getOrDefault(
    index: Int,
    default: Float
): Float = this.getOrNull(index) ?: default

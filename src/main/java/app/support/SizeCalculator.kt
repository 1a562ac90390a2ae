package app.support

import kotlin.math.roundToInt

/**
 * Scales a width and height by one factor so they cover or fit a target size.
 */
object SizeCalculator {

    /**
     * The smallest scaled size that covers the target in both directions: 400x200 to cover 200x200
     * gives 400x200, and 100x50 gives 400x200. Each side is at least the target side.
     */
    fun calculateCoverSize(width: Int, height: Int, targetWidth: Int, targetHeight: Int): Pair<Int, Int> {
        val scale = maxOf(targetWidth.toFloat() / width, targetHeight.toFloat() / height)
        return Pair(
            maxOf((width * scale).roundToInt(), targetWidth),
            maxOf((height * scale).roundToInt(), targetHeight)
        )
    }

    /**
     * The largest scaled size that fits inside the target: 400x200 to fit 200x200 gives 200x100.
     * Each side is at least 1 and at most the target side.
     */
    fun calculateFitSize(width: Int, height: Int, targetWidth: Int, targetHeight: Int): Pair<Int, Int> {
        val scale = minOf(targetWidth.toFloat() / width, targetHeight.toFloat() / height)
        return Pair(
            (width * scale).roundToInt().coerceIn(1, targetWidth),
            (height * scale).roundToInt().coerceIn(1, targetHeight)
        )
    }
}

package app.ui.util

import kotlin.math.roundToInt

object ColorUtils {
    /** [colour] with its opacity set to [alpha], from 0 (transparent) to 1 (opaque). */
    fun withAlpha(colour: Int, alpha: Float): Int =
        androidx.core.graphics.ColorUtils.setAlphaComponent(colour, (alpha.coerceIn(0f, 1f) * 255f).roundToInt())
}

package util

import android.graphics.Color
import colour.Color2
import colour.Colour

/**
 * A colour's hue, saturation and value, as [Color.colorToHSV] gives them: hue 0 to 360 in
 * [x], saturation 0 to 1 in [y], value 0 to 1 in [z].
 */
val FloatArray.x: Float get() = this[0]
val FloatArray.y: Float get() = this[1]
val FloatArray.z: Float get() = this[2]

/**
 * The hue, saturation and value of this colour's red, green and blue, written into [hsv] (a new
 * array when null) and returned.
 */
fun Color2.toHsv(hsv: FloatArray?): FloatArray =
    (hsv ?: FloatArray(3)).also { Color.RGBToHSV(red.coerceIn(0, 255), green.coerceIn(0, 255), blue.coerceIn(0, 255), it) }

/**
 * A copy of this colour with red, green and blue taken from the screen colour [argb]; the other
 * channels are kept.
 */
fun Color2.copyWithOverride(argb: Int): Colour =
    Colour(this).also {
        it.red = Color.red(argb)
        it.green = Color.green(argb)
        it.blue = Color.blue(argb)
    }

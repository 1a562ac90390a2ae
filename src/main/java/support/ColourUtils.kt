package support

import android.graphics.Color

object ColourUtils {
    /**
     * The colour as a colour wheel shows it: opaque and at full brightness, keeping its hue and
     * saturation.
     */
    fun normalise(colour: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(colour, hsv)
        hsv[2] = 1f
        return Color.HSVToColor(hsv)
    }
}

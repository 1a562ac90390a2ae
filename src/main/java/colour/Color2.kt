package colour

import android.graphics.Color as AndroidColor

/**
 * A light's colour: the nine channels that a fixture can take, each 0 to 255. The first three
 * are also the colour shown on the screen.
 */
open class Color2(
    open val red: Int = 0,
    open val green: Int = 0,
    open val blue: Int = 0,
    open val white: Int = 0,
    open val coldWhite: Int = 0,
    open val warmWhite: Int = 0,
    open val amber: Int = 0,
    open val colourTemp: Int = 0,
    open val dimmer: Int = 0
) {
    constructor(other: Color2) : this(
        other.red, other.green, other.blue, other.white, other.coldWhite,
        other.warmWhite, other.amber, other.colourTemp, other.dimmer
    )

    /** The screen colour, opaque, from the red, green and blue channels. */
    fun argb(): Int = AndroidColor.rgb(red, green, blue)

    fun toArgb(): Int = argb()

    override fun equals(other: Any?): Boolean =
        other is Color2 && red == other.red && green == other.green && blue == other.blue &&
            white == other.white && coldWhite == other.coldWhite && warmWhite == other.warmWhite &&
            amber == other.amber && colourTemp == other.colourTemp && dimmer == other.dimmer

    override fun hashCode(): Int =
        arrayOf(red, green, blue, white, coldWhite, warmWhite, amber, colourTemp, dimmer).contentHashCode()

    override fun toString(): String =
        "Color2(r=$red, g=$green, b=$blue, w=$white, cw=$coldWhite, ww=$warmWhite, a=$amber, ct=$colourTemp, d=$dimmer)"
}

typealias Color = Color2

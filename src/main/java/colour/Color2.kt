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

    /** The screen colour, opaque, from the red, green and blue channels (each held to 0..255). */
    fun argb(): Int = AndroidColor.rgb(red.coerceIn(0, 255), green.coerceIn(0, 255), blue.coerceIn(0, 255))

    /** The level the colour shows at: its screen colour. */
    fun level(): Int = argb()

    fun toArgb(): Int = argb()

    /** The screen colour, as the middle of a shaded shape. */
    val primary: Int get() = argb()

    /** The screen colour at no opacity, as the faded edge of a shaded shape. */
    val secondary: Int get() = transparentArgb()

    /** The screen colour at no opacity: gradients fade from [argb] to this. */
    fun altArgb(): Int = transparentArgb()

    fun transparentArgb(): Int = argb() and 0x00ffffff

    /** The screen colour with its opacity scaled by [proportion] (0 transparent, 1 opaque). */
    fun scaleAlpha(proportion: Float): Int =
        ((proportion.coerceIn(0f, 1f) * 255f).toInt() shl 24) or (argb() and 0x00ffffff)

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

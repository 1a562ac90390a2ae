package colour

import android.graphics.Color as AndroidColor

/**
 * A colour whose channels can be written, used for the colours that effects render into.
 */
open class Colour(
    override var red: Int = 0,
    override var green: Int = 0,
    override var blue: Int = 0,
    override var white: Int = 0,
    override var coldWhite: Int = 0,
    override var warmWhite: Int = 0,
    override var amber: Int = 0,
    override var colourTemp: Int = 0,
    override var dimmer: Int = 0
) : Color2(red, green, blue, white, coldWhite, warmWhite, amber, colourTemp, dimmer) {

    constructor(other: Color2) : this() {
        copyFrom(other)
    }

    /** A colour from a screen colour: its red, green and blue. */
    constructor(argb: Int) : this(AndroidColor.red(argb), AndroidColor.green(argb), AndroidColor.blue(argb))

    fun copyFrom(other: Color2) {
        red = other.red
        green = other.green
        blue = other.blue
        white = other.white
        coldWhite = other.coldWhite
        warmWhite = other.warmWhite
        amber = other.amber
        colourTemp = other.colourTemp
        dimmer = other.dimmer
    }

    /** Takes every channel of [other]. */
    fun set(other: Color2) = copyFrom(other)

    /** Takes red, green and blue from a screen colour, and the white level given. */
    fun setColour(argb: Int, whiteLevel: Int) {
        red = AndroidColor.red(argb)
        green = AndroidColor.green(argb)
        blue = AndroidColor.blue(argb)
        white = whiteLevel
    }
}

typealias ColourValue = Colour

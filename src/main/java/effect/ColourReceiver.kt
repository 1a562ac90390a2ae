package effect

import colour.Color2

/**
 * Takes the colours that the effects produce for one fixture: the fixture on the screen, the
 * hardware.
 */
interface ColourReceiver {
    /** [colours] are the fixture's cell colours, from cell [zIndex] on. */
    fun setColorsAt(colours: Array<Color2>, zIndex: Int)
}

/** The same receiver, under the names some callers use. */
typealias ColourListener = ColourReceiver
typealias EffectOutput = ColourReceiver

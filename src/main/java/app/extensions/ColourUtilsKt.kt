package app.extensions

import app.calendar.ArgbEvaluator
import app.calendar.ArithmeticUtils
import colour.Color
import colour.Colour

/**
 * otherColours must be at least as long as the receiver; extra entries are ignored.
 */
inline fun Array<Colour>.copyColours(otherColours: Array<Color>)
{
    forEachIndexed { i, colour ->
        colour.copyFrom(otherColours[i])
    }
}

/**
 * Each entry is blended in place, being passed as its own store colour.
 */
inline fun Array<Colour>.blendColours(
    sourceColours: Array<Color>,
    blendProportion: Float
)
{
    forEachIndexed { i, colour ->
        colour.blend(sourceColours[i], blendProportion, colour)
    }
}

inline fun Array<Colour>.fillColour(newColour: Color) = forEach {
    it.copyFrom(newColour)
}

inline fun Colour.clearChannels()
{
    red = 0
    green = 0
    blue = 0
    white = 0
    coldWhite = 0
    warmWhite = 0
    amber = 0
    colourTemp = 0
    dimmer = 0
}

/**
 * The default storeColour allocates a new Colour on each call; pass one in to reuse it.
 */
inline fun Color.blendTo(
    toColour: Color,
    blendProportion: Float,
    storeColour: Colour = Colour(),
    toColourAlphaProportion: Float = 1f
): Color = ArgbEvaluator.evaluateBlend(
    this,
    toColour,
    blendProportion,
    storeColour,
    toColourAlphaProportion
)

/**
 * Same as blendTo, but passes true as the last evaluateBlend argument.
 */
inline fun Color.blend(
    toColour: Color,
    blendProportion: Float,
    storeColour: Colour = Colour(),
    toColourAlphaProportion: Float = 1f
): Color = ArgbEvaluator.evaluateBlend(
    this,
    toColour,
    blendProportion,
    storeColour,
    toColourAlphaProportion,
    true
)

/**
 * Unlike getCircular, the index goes through intMod. getOrDefaultColour guards the empty case.
 */
inline fun Array<Color>.getCircularColour(index: Int): Color = this[ArithmeticUtils.intMod(index, this.size)]

inline fun Color.equalColour(otherColour: Color) =
    red == otherColour.red &&
            green == otherColour.green &&
            blue == otherColour.blue &&
            white == otherColour.white &&
            coldWhite == otherColour.coldWhite &&
            warmWhite == otherColour.warmWhite &&
            amber == otherColour.amber &&
            colourTemp == otherColour.colourTemp &&
            dimmer == otherColour.dimmer

/**
 * An empty array yields blankColour instead of reaching the modulo.
 */
inline fun Array<Color>.getOrDefaultColour(index: Int): Color =
    when
    {
        isNotEmpty() -> getCircularColour(index)
        else -> ArgbEvaluator.blankColour()
    }

/**
 * Folds nine channels (0 red, 1 green, 2 blue, 3 white, 4 coldWhite, 5 warmWhite, 6 amber,
 * 7 colourTemp, 8 dimmer) into the red, green and blue of a new Colour that starts as initialColour. Both lists null
 * takes every channel, only channels takes those listed, and only exceptChannels takes all others.
 * Each step builds on the result so far, so order matters.
 */
fun Color.mixChannels(
    channels: Collection<Int>? = null,
    exceptChannels: Collection<Int>? = null,
    additive: Boolean = false
): Color
{
    val initialColour = ArgbEvaluator.initialColour()
    val newColour = Colour(initialColour)

    if (matchesChannel(channels, exceptChannels, 0))
        newColour.red = this.red

    if (matchesChannel(channels, exceptChannels, 1))
        newColour.green = this.green

    if (matchesChannel(channels, exceptChannels, 2))
        newColour.blue = this.blue

    if (matchesChannel(channels, exceptChannels, 3))
        // 0.003921569 is 1/255 and turns 0–255 into a 0–1 proportion, so white 255 blends fully to
        // fullColour.
        newColour.blendTo(
            ArgbEvaluator.fullColour(),
            this.white * 0.003921569f,
            newColour,
            1f
        )

    if (matchesChannel(channels, exceptChannels, 4))
        newColour.addScaledColour(
            ArgbEvaluator.brightColour(),
            this.coldWhite
        )

    if (matchesChannel(channels, exceptChannels, 5))
        newColour.addScaledColour(
            ArgbEvaluator.dimColour(),
            this.warmWhite
        )

    if (matchesChannel(channels, exceptChannels, 6))
        newColour.addScaledColour(
            ArgbEvaluator.blackColour(),
            this.amber
        )

    if (matchesChannel(channels, exceptChannels, 7))
        // The colour temperature picks a colour between dim and bright, then adds it at full scale.
        newColour.addScaledColour(
            ArgbEvaluator.dimColour().blendTo(
                ArgbEvaluator.brightColour(),
                this.colourTemp * 0.003921569f
            ),
            255
        )

    if (matchesChannel(channels, exceptChannels, 8))
        // Non-additive dimmer blends from initialColour towards the result so far by dimmer/255.
        if (additive)
            newColour.addScaledColour(
                ArgbEvaluator.fullColour(),
                this.dimmer
            )
        else
            ArgbEvaluator.evaluateBlend(
                ArgbEvaluator.initialColour(),
                newColour,
                this.dimmer * 0.003921569f,
                newColour
            )

    return Color(newColour)
}

private fun Colour.addScaledColour(
    addColour: Color,
    addScale: Int
)
{
    // Each term is addScale × component / 255, truncated by toInt: 128 × 255 / 255 = 128, and 100
    // × 3 / 255 ≈ 1.18 becomes 1. Nothing here clamps, and only red, green and blue change.
    val scaleRed = addScale * addColour.red * 0.003921569f
    val scaleGreen = addScale * addColour.green * 0.003921569f
    val scaleBlue = addScale * addColour.blue * 0.003921569f

    this.red += scaleRed.toInt()
    this.green += scaleGreen.toInt()
    this.blue += scaleBlue.toInt()
}

private fun matchesChannel(
    channels: Collection<Int>?,
    exceptChannels: Collection<Int>?,
    index: Int
) =
    (channels == null && exceptChannels == null) ||
            (exceptChannels == null && channels?.contains(index) ?: false) ||
            (channels == null && exceptChannels?.contains(index) == false) ||
            (channels?.contains(index) ?: false && exceptChannels?.contains(index) == false)

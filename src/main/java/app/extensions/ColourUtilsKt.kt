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
    alpha = 0
    red = 0
    green = 0
    white = 0
    amber = 0
    uv = 0
    cyan = 0
    magenta = 0
    blue = 0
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
    alpha == otherColour.alpha &&
            red == otherColour.red &&
            green == otherColour.green &&
            white == otherColour.white &&
            amber == otherColour.amber &&
            uv == otherColour.uv &&
            cyan == otherColour.cyan &&
            magenta == otherColour.magenta &&
            blue == otherColour.blue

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
 * Folds nine channels (0 alpha, 1 red, 2 green, 3 white, 4 amber, 5 uv, 6 cyan, 7 magenta, 8 blue)
 * into the alpha, red and green of a new Colour that starts as initialColour. Both lists null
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
        newColour.alpha = this.alpha

    if (matchesChannel(channels, exceptChannels, 1))
        newColour.red = this.red

    if (matchesChannel(channels, exceptChannels, 2))
        newColour.green = this.green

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
            this.amber
        )

    if (matchesChannel(channels, exceptChannels, 5))
        newColour.addScaledColour(
            ArgbEvaluator.dimColour(),
            this.uv
        )

    if (matchesChannel(channels, exceptChannels, 6))
        newColour.addScaledColour(
            ArgbEvaluator.blackColour(),
            this.cyan
        )

    if (matchesChannel(channels, exceptChannels, 7))
        // Magenta picks a colour between dim and bright, then adds it at full scale.
        newColour.addScaledColour(
            ArgbEvaluator.dimColour().blendTo(
                ArgbEvaluator.brightColour(),
                this.magenta * 0.003921569f
            ),
            255
        )

    if (matchesChannel(channels, exceptChannels, 8))
        // Non-additive blue blends from initialColour towards the result so far by blue/255.
        if (additive)
            newColour.addScaledColour(
                ArgbEvaluator.fullColour(),
                this.blue
            )
        else
            ArgbEvaluator.evaluateBlend(
                ArgbEvaluator.initialColour(),
                newColour,
                this.blue * 0.003921569f,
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
    // × 3 / 255 ≈ 1.18 becomes 1. Nothing here clamps, and only alpha, red and green change.
    val scaleAlpha = addScale * addColour.alpha * 0.003921569f
    val scaleRed = addScale * addColour.red * 0.003921569f
    val scaleGreen = addScale * addColour.green * 0.003921569f

    this.alpha += scaleAlpha.toInt()
    this.red += scaleRed.toInt()
    this.green += scaleGreen.toInt()
}

private fun matchesChannel(
    channels: Collection<Int>?,
    exceptChannels: Collection<Int>?,
    index: Int
) =
    (channels == null && exceptChannels == null) ||
            (exceptChannels == null && channels?.contains(index) ?: false) ||
            (channels == null && exceptChannels?.contains(index) == false) ||
            (channels?.contains(index) ?: false && exceptChannels?.contains(index) ?: false)

package app.calendar

import android.graphics.Color
import colour.Color2
import colour.Colour
import kotlin.math.roundToInt

/**
 * The app's colour helpers: the named colours that effects and views start from, the channels of a
 * light colour ([AttributeEntry]), and blending between colours, channel by channel.
 *
 * Channel values run from 0 to 255. Blends are linear per channel: a proportion of 0 gives the
 * first colour, 1 the second.
 */
object ArgbEvaluator {

    /** The nine channels of a light colour, in the order of [Color2]'s constructor. */
    enum class AttributeEntry {
        RED, GREEN, BLUE, WHITE, COLD_WHITE, WARM_WHITE, AMBER, COLOUR_TEMPERATURE, DIMMER;

        /** This channel's value in [colour]. */
        fun read(colour: Color2): Int = when (this) {
            RED -> colour.red
            GREEN -> colour.green
            BLUE -> colour.blue
            WHITE -> colour.white
            COLD_WHITE -> colour.coldWhite
            WARM_WHITE -> colour.warmWhite
            AMBER -> colour.amber
            COLOUR_TEMPERATURE -> colour.colourTemp
            DIMMER -> colour.dimmer
        }

        /** Sets this channel of [colour] to [value]. */
        fun write(colour: Colour, value: Int) {
            when (this) {
                RED -> colour.red = value
                GREEN -> colour.green = value
                BLUE -> colour.blue = value
                WHITE -> colour.white = value
                COLD_WHITE -> colour.coldWhite = value
                WARM_WHITE -> colour.warmWhite = value
                AMBER -> colour.amber = value
                COLOUR_TEMPERATURE -> colour.colourTemp = value
                DIMMER -> colour.dimmer = value
            }
        }

        fun channelOf(colour: Color2): Int = read(colour)

        /** A copy of [baseColour] with this channel at [position] (0 to 1) of its range. */
        fun colourAt(baseColour: Color2, position: Float): Colour =
            Colour(baseColour).also { write(it, (position.coerceIn(0f, 1f) * 255f).roundToInt()) }

        /** How the bottom of this channel's range looks on the screen. */
        fun startColour(): Colour = Colour(if (this == COLOUR_TEMPERATURE) dimColour() else blankColour())

        /** How the top of this channel's range looks on the screen. */
        fun endColour(): Colour = Colour(
            when (this) {
                RED -> Color2(red = 255)
                GREEN -> Color2(green = 255)
                BLUE -> Color2(blue = 255)
                WHITE, DIMMER -> fullColour()
                COLD_WHITE, COLOUR_TEMPERATURE -> brightColour()
                WARM_WHITE -> dimColour()
                AMBER -> blackColour()
            }
        )
    }

    // The preset palette: effects take their default colours from it.
    private val BLACK = Color2()
    private val RED = Color2(red = 255, dimmer = 255)
    private val GREEN = Color2(green = 255, dimmer = 255)
    private val BLUE = Color2(blue = 255, dimmer = 255)
    private val RED_ORANGE = Color2(red = 255, green = 64, dimmer = 255)
    private val WHITE = Color2(red = 255, green = 255, blue = 255, white = 255, dimmer = 255)
    private val YELLOW = Color2(red = 255, green = 255, dimmer = 255)

    // How the channels beyond red, green and blue look on the screen (see mixChannels).
    private val FULL = Color2(red = 255, green = 255, blue = 255)
    private val COLD = Color2(red = 201, green = 226, blue = 255)
    private val WARM = Color2(red = 255, green = 197, blue = 143)
    private val AMBER_LOOK = Color2(red = 255, green = 191)
    private val PLACEHOLDER = Color2(red = 96, green = 96, blue = 96)

    val black: Color2 get() = BLACK
    val white: Color2 get() = WHITE
    /** All channels 0. */
    val transparent: Color2 get() = BLACK

    fun colourOne(): Color2 = BLACK
    fun colourTwo(): Color2 = RED
    fun colourThree(): Color2 = GREEN
    fun colourFour(): Color2 = BLUE
    fun colourFive(): Color2 = RED_ORANGE
    fun colourSix(): Color2 = WHITE
    fun colourSeven(): Color2 = YELLOW

    fun firstPreset(): Color2 = colourOne()
    fun secondPreset(): Color2 = colourTwo()
    fun thirdPreset(): Color2 = colourThree()
    fun fourthPreset(): Color2 = colourFour()
    fun fifthPreset(): Color2 = colourFive()
    fun sixthPreset(): Color2 = colourSix()
    fun seventhPreset(): Color2 = colourSeven()

    fun primaryColour(): Color2 = colourOne()
    fun secondaryColour(): Color2 = colourTwo()
    fun tertiaryColour(): Color2 = colourThree()
    fun quaternaryColour(): Color2 = colourFour()
    fun quinaryColour(): Color2 = colourFive()

    /** The two colours a sweep starts with. */
    fun startColour(): Color2 = RED
    fun endColour(): Color2 = BLUE

    /** A new colour, as a new colour effect or picker starts with. */
    fun defaultColour(): Colour = Colour(WHITE)

    /** A new grey, for the ends of a slider that shows no channel. */
    fun neutralColour(): Colour = Colour(red = 128, green = 128, blue = 128, dimmer = 255)

    /** A new colour with every channel at 0, for a slider that shows no colour. */
    fun emptyColour(): Colour = Colour()

    /** What a preview of no colours shows. */
    fun placeholderColour(): Color2 = PLACEHOLDER

    /** The colour for a missing entry. */
    fun blankColour(): Color2 = BLACK

    /** Where the mixing of channels into a screen colour starts: nothing lit. */
    fun initialColour(): Color2 = BLACK

    /** The look of the white channel at full, and what the dimmer blends up to. */
    fun fullColour(): Color2 = FULL

    /** The look of the cold white channel, and the cold end of the colour temperature. */
    fun brightColour(): Color2 = COLD

    /** The look of the warm white channel, and the warm end of the colour temperature. */
    fun dimColour(): Color2 = WARM

    /** The look of the amber channel. */
    fun blackColour(): Color2 = AMBER_LOOK

    /** A new colour with every channel at 0. */
    fun create(): Colour = Colour()

    /** The channel indices (0 red .. 8 dimmer) shown when a colour is drawn on the screen. */
    fun channels(): Collection<Int> = (0..8).toList()

    fun defaultChannels(): Collection<Int> = channels()

    fun defaultMapping(): Collection<Int> = channels()

    /**
     * A screen colour from its hex text, with or without a leading '#': RRGGBB (opaque) or
     * AARRGGBB. Other text throws IllegalArgumentException.
     */
    fun parseArgb(hex: String): Int = Color.parseColor(if (hex.startsWith("#")) hex else "#$hex")

    /** Blends two screen colours, each of alpha, red, green and blue. */
    fun evaluate(startArgb: Int, endArgb: Int, fraction: Float): Int =
        argbEvaluator.evaluate(fraction, startArgb, endArgb) as Int

    private val argbEvaluator = android.animation.ArgbEvaluator()

    /** A new colour between [from] and [to]; [clamp] holds [fraction] within 0..1. */
    fun evaluate(from: Color2, to: Color2, fraction: Float, clamp: Boolean = true): Color2 =
        evaluateBlend(from, to, fraction, Colour(), 1f, clamp)

    /**
     * A new colour between [from] and [to]. With [useRgb] only red, green and blue are blended
     * (the others stay 0), otherwise all nine channels.
     */
    fun evaluateRGB(from: Color2, to: Color2, fraction: Float, useRgb: Boolean = true): Color2 {
        val result = Colour()
        evaluateBlend(from, to, fraction, result)
        if (useRgb) {
            result.white = 0
            result.coldWhite = 0
            result.warmWhite = 0
            result.amber = 0
            result.colourTemp = 0
            result.dimmer = 0
        }
        return result
    }

    /**
     * Writes into [storeColour] the blend from [from] towards [to] by [blendProportion] scaled by
     * [toColourAlphaProportion] (how much of [to] may show), and returns it. [storeColour] may be
     * [from] or [to] itself. With [clamp] the scaled proportion is held within 0..1; channels are
     * always held within 0..255.
     */
    fun evaluateBlend(
        from: Color2,
        to: Color2,
        blendProportion: Float,
        storeColour: Colour,
        toColourAlphaProportion: Float = 1f,
        clamp: Boolean = false
    ): Color2 {
        val proportion = blendProportion * toColourAlphaProportion
        val t = if (clamp) proportion.coerceIn(0f, 1f) else proportion
        storeColour.red = mix(from.red, to.red, t)
        storeColour.green = mix(from.green, to.green, t)
        storeColour.blue = mix(from.blue, to.blue, t)
        storeColour.white = mix(from.white, to.white, t)
        storeColour.coldWhite = mix(from.coldWhite, to.coldWhite, t)
        storeColour.warmWhite = mix(from.warmWhite, to.warmWhite, t)
        storeColour.amber = mix(from.amber, to.amber, t)
        storeColour.colourTemp = mix(from.colourTemp, to.colourTemp, t)
        storeColour.dimmer = mix(from.dimmer, to.dimmer, t)
        return storeColour
    }

    private fun mix(from: Int, to: Int, t: Float): Int =
        (from + (to - from) * t).roundToInt().coerceIn(0, 255)
}

package app.calendar

import colour.Color2

/**
 * The screen colour of each kind of light channel, as the channel lists show them.
 */
object Factory {
    fun red(): Color2 = ArgbEvaluator.colourTwo()

    fun green(): Color2 = ArgbEvaluator.colourThree()

    fun blue(): Color2 = ArgbEvaluator.colourFour()

    fun white(): Color2 = ArgbEvaluator.fullColour()

    fun coldWhite(): Color2 = ArgbEvaluator.brightColour()

    fun warmWhite(): Color2 = ArgbEvaluator.dimColour()

    fun amber(): Color2 = ArgbEvaluator.blackColour()

    fun other(): Color2 = ArgbEvaluator.placeholderColour()
}

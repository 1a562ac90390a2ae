package app.calendar

import colour.Color2

/** The colours that the colour effects (rainbow, chaser, curve) start with. */
object DefaultColours {
    val red = Color2(red = 255, dimmer = 255)
    val orange = Color2(red = 255, green = 128, dimmer = 255)
    val yellow = Color2(red = 255, green = 255, dimmer = 255)
    val green = Color2(green = 255, dimmer = 255)
    val blue = Color2(blue = 255, dimmer = 255)
    val violet = Color2(red = 128, blue = 255, dimmer = 255)
    val white = Color2(red = 255, green = 255, blue = 255, white = 255, dimmer = 255)
    /** The colour a curve falls to: nothing lit. */
    val curveEnd = Color2()
}

package app.calendar

import colour.Color2

/** The colours a fixture shows before any effect reaches it: lit (hot) and unlit (cooled). */
object ColourService {
    val hot = Color2(red = 255, green = 255, blue = 255, white = 255, dimmer = 255)
    val cooled = Color2()
}

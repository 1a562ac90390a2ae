package app.project

import colour.Color2
import colour.ColourValue

class FixtureStyle(
    val type: Long,
    red: Int,
    green: Int,
    blue: Int,
    white: Int,
    coldWhite: Int,
    warmWhite: Int,
    amber: Int,
    colourTemp: Int,
    dimmer: Int
) : ColourValue(
    red = red,
    green = green,
    blue = blue,
    white = white,
    coldWhite = coldWhite,
    warmWhite = warmWhite,
    amber = amber,
    colourTemp = colourTemp,
    dimmer = dimmer
) {
    /**
     * Copies the nine channels from a template, so a style of a given type can be
     * built without listing each value.
     */
    constructor(this_type: Long, templateColour: Color2) : this(
        type = this_type,
        red = templateColour.red,
        green = templateColour.green,
        blue = templateColour.blue,
        white = templateColour.white,
        coldWhite = templateColour.coldWhite,
        warmWhite = templateColour.warmWhite,
        amber = templateColour.amber,
        colourTemp = templateColour.colourTemp,
        dimmer = templateColour.dimmer
    )

    companion object
}

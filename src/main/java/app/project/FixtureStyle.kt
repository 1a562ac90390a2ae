package app.project

import colour.Color2
import colour.ColourValue

class FixtureStyle(
    val type: Long,
    topLeft: Int,
    topRight: Int,
    bottomRight: Int,
    bottomLeft: Int,
    topLeftHot: Int,
    topRightHot: Int,
    bottomLeftHot: Int,
    bottomRightHot: Int,
    primaryHot: Int
) : ColourValue(
    topLeft = topLeft,
    topRight = topRight,
    bottomRight = bottomRight,
    bottomLeft = bottomLeft,
    topLeftHot = topLeftHot,
    topRightHot = topRightHot,
    bottomLeftHot = bottomLeftHot,
    bottomRightHot = bottomRightHot,
    primaryHot = primaryHot
) {
    /**
     * Copies the nine corner and hot colours from a template, so a style of a given type can be
     * built without listing each value.
     */
    constructor(this_type: Long, templateColour: Color2) : this(
        type = this_type,
        topLeft = templateColour.topLeft,
        topRight = templateColour.topRight,
        bottomRight = templateColour.bottomRight,
        bottomLeft = templateColour.bottomLeft,
        topLeftHot = templateColour.topLeftHot,
        topRightHot = templateColour.topRightHot,
        bottomLeftHot = templateColour.bottomLeftHot,
        bottomRightHot = templateColour.bottomRightHot,
        primaryHot = templateColour.primaryHot
    )

    companion object
}

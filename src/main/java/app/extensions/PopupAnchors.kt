package app.extensions

/**
 * Where a popup sits across from the point it is shown at; see showClamped.
 */
enum class HorizontalAnchor {
    TO_LEFT,
    CENTERED,
    TO_RIGHT
}

/**
 * Where a popup sits above or below the point it is shown at; see showClamped.
 */
enum class VerticalAnchor {
    ABOVE,
    CENTERED,
    BELOW
}

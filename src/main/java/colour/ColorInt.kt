package colour

/**
 * A screen colour ready for a paint: a colour given without alpha bits (0xRRGGBB) is made opaque,
 * one with alpha is kept as it is.
 */
fun parseColorInt(colour: Int): Int = if (colour ushr 24 == 0) colour or 0xFF000000.toInt() else colour

package app.calendar

/**
 * The eight hex digits of a packed ARGB colour, upper case and without a prefix: opaque red is
 * FFFF0000.
 */
fun formatArgbHex(argb: Int): String = String.format("%08X", argb)

package lighting.colour

/** The light colour of [colour.Color2], under the package name some callers import. */
typealias Color2 = colour.Color2

package app.colour

// The light colour types of package colour, under the package name some callers import.

typealias Color2 = colour.Color2
typealias Color = colour.Color2
typealias ColourValue = colour.Colour

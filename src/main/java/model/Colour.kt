package model

/** The writable light colour of [colour.Colour], under the package name some callers import. */
typealias Colour = colour.Colour

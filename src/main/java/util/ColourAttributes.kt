package util

/**
 * The app's colour helpers, [app.calendar.ArgbEvaluator], under the name some callers use. Its
 * channel enum is reached as ArgbEvaluator.AttributeEntry: Kotlin reaches no nested class
 * through a type alias.
 */
typealias ColourAttributes = app.calendar.ArgbEvaluator

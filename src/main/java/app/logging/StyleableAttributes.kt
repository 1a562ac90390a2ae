package app.logging

// The app's styleables under the name the callers of this package use.
typealias StyleableAttributes = com.gartaro.arcolis.R.styleable

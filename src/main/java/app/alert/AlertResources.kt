package app.alert

// The app's string resources under the name the callers of this package use.
typealias AlertResources = com.gartaro.arcolis.R.string

package f5

// The app's resources under the names the callers of this package use.
typealias AlertResources = com.gartaro.arcolis.R.string
typealias Styleable = com.gartaro.arcolis.R.styleable

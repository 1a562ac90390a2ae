package res

// The app's styleables under the name the callers of this package use.
typealias Styleable = com.gartaro.arcolis.R.styleable

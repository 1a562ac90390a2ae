package app.ui.util

/** Runs when the positive button of an alert is chosen. */
typealias OnPositiveAction = () -> Unit

/** Runs when the negative button of an alert is chosen. */
typealias OnNegativeAction = () -> Unit

/** Runs when the user confirms an alert. */
typealias OnConfirmationAction = () -> Unit

package app.database

/**
 * An alert for the user that carries its own content; the views show it whole.
 */
class UserAlert

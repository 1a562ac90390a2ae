package app.projectsync

interface UserAlertListener {
    fun dismissAlert()
    /**
     * Message and duration default to null and both actions default to doing nothing, so callers
     * pass only what the alert uses.
     */
    fun onUserAlert(
        alertId: Int,
        variantId: Int,
        message: String? = null,
        parts: Int,
        primaryAction: () -> Unit = {},
        duration: Int? = null,
        secondaryAction: () -> Unit = {}
    )
    fun onSyncModeChanged(newMode: SyncMode, enabled: Boolean)
    fun buildMessage(alertId: String): String
    fun showError(message: String)
    fun getAlerts(): List<UserAlertListener>
    fun resolveTitle(alertId: String, variantId: String): String
    fun getTitle(): String
    fun formatMessage(alertId: String, variantId: String, subject: String): String
    fun getMessage(): String
}

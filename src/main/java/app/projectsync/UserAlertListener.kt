package app.projectsync

interface UserAlertListener {
    fun dismiss()
    /**
     * Name and the positive label default to null and both actions default to doing nothing, so
     * callers pass only what the alert uses.
     */
    fun onUserAlert(
        title: Int,
        titleFormat: Int,
        name: String? = null,
        actionLabel: Int,
        action: () -> Unit = {},
        positiveActionLabel: Int? = null,
        positiveAction: () -> Unit = {}
    )
    fun onSyncModeChanged(newMode: SyncMode, enabled: Boolean)
    fun buildMessage(alertId: String): String?
    fun showError(message: String)
    fun getAlerts(): List<ProjectRecord>
    fun resolveTitle(alertId: String, variantId: String): String
    fun getTitle(): String
    fun formatMessage(alertId: String, variantId: String, subject: String): String
    fun getMessage(): String
}

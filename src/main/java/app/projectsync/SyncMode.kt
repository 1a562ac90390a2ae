package app.projectsync

/**
 * How a sync pass ended, or why it could not start.
 */
enum class SyncMode {
    SUCCESS,
    THROWABLE,
    UPDATE_CONFLICT,
    CLOUD_DELETE_FAILURE,
    STOPPED,
    UNABLE_NO_DELEGATE,
    UNABLE_NOT_ALLOWED,
    UNABLE_NO_CLOUD
}

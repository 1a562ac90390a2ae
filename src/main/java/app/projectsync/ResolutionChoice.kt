package app.projectsync

/**
 * The user's answer to a sync conflict or a failed cloud delete, stored per sync record.
 */
enum class ResolutionChoice {
    USE_LOCAL,
    USE_CLOUD,
    RESTORE_LOCAL
}

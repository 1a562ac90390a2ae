package app.playback

import timeline.TimelineZoom

/**
 * Follows the Design screen's playback on the timeline.
 */
object PlaybackManager {
    /**
     * While a scene plays: once the playback head at [positionMs] passes the middle of the
     * timeline, the timeline scrolls with it, until the scene's end at [durationMs] is in view.
     */
    fun onPlaybackProgress(positionMs: Long, durationMs: Long) {
        TimelineZoom.keepInView(positionMs, durationMs)
    }
}

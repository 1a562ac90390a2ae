package evsalio

import schedule.Schedule

/** Maps a scene to its timestamp. */
object SceneTimeSelector : (Schedule) -> Long? {
    /**
     * The nullable timestamp is returned as is, with no default substituted.
     */
    override fun invoke(scene: Schedule): Long? = scene.timestamp
}

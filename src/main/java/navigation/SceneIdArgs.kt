package navigation

import android.os.Bundle

/**
 * The arguments of the screens opened on a project: the id of that project.
 */
object SceneIdArgs {
    private const val PROJECT_ID = "project_id"

    /** The project id in [bundle], or -1 when it holds none. */
    fun fromBundle(bundle: Bundle): Long = bundle.getLong(PROJECT_ID, -1L)
}

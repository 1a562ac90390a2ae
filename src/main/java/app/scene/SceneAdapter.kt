/*
 * Fills a spinner with a None row followed by the schedules' names, so row n shows the schedule at
 * index n minus 1; indexOfScene maps an identifier back to its row.
 */
package app.scene

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.gartaro.arcolis.R
import schedule.Schedule
import ui.SpinnerValueAdapter

class SceneAdapter(
    context: Context,
    private val scenes: Collection<Schedule>
) : SpinnerValueAdapter(context, gravity = Gravity.LEFT) {

    companion object {}

    override fun getCount(): Int = scenes.count() + 1

    private fun getSceneName(position: Int): String =
        if (position == 0) {
            context.getString(R.string.None)
        } else {
            // elementAt walks the collection step by step when it is not a List.
            scenes.elementAt(position - 1).name
        }

    override fun getItem(position: Int): String = getSceneName(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View =
        createTextView(view).apply {
            text = getSceneName(position)
        }

    /**
     * Returns the row of the last schedule whose dasuid equals the argument, or 0, the None row,
     * when none matches or the argument is null.
     */
    fun indexOfScene(dasuid: String?): Int =
        scenes
            .asSequence()
            .withIndex()
            .lastOrNull {
                val scene: Schedule = it.value
                val s: String? = scene.dasuid
                s != null && (s == dasuid)
            }?.index
            ?.plus(1)
            ?: 0
}

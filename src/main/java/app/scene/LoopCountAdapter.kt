/*
 * Supplies spinner rows for loop counts: each position's item and id are the position itself, so
 * the selected index is the stored count, and the 100 rows cover 0 through 99.
 */
package app.scene

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.gartaro.arcolis.R
import ui.SpinnerValueAdapter

class LoopCountAdapter(
    context: Context
) : SpinnerValueAdapter(context, gravity = Gravity.START) {

    companion object {}

    override fun getCount(): Int = 100

    override fun getItem(position: Int): Any = position

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Position 0 shows the infinite-loop label; every other row shows its number.
     */
    private fun getLabel(position: Int): String =
        if (position == 0) context.getString(R.string.scene_settings_infinite_loop) else position.toString()

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View =
        createTextView(view).apply {
            text = getLabel(position)
        }
}

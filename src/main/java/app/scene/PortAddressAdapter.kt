/*
 * Lists a not-set row, eight single-bit port rows and address rows in one spinner; toIndex and
 * toPortBits convert between a stored value and a row, and getItem returns the converted value,
 * not the position.
 */
package app.scene

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.gartaro.arcolis.R
import ui.SpinnerValueAdapter

class PortAddressAdapter(
    context: Context
) : SpinnerValueAdapter(context, gravity = Gravity.START) {

    companion object

    /**
     * Single-bit values map to their bit position plus one (4 gives 3); other non-zero values move
     * past the port rows (5 gives 13).
     */
    fun toIndex(value: Int): Int =
        when {
            value == 0 -> 0
            bitmasks.contains(value) -> 1 + bitmasks.indexOf(value)
            else -> 8 + value
        }

    fun toPortBits(index: Int): Int =
        when {
            index == 0 -> 0
            // Position 3 gives 1 shl 2 = 4; position 13 gives address 5.
            index in 1..8 -> (1 shl (index - 1))
            else -> index - 8
        }

    private val bitmasks: Array<Int> = arrayOf(1, 2, 4, 8, 16, 32, 64, 128)

    override fun getCount(): Int = 3 * 88

    override fun getItem(position: Int): Any = toPortBits(position)

    override fun getItemId(position: Int): Long = position.toLong()

    private fun getLabel(position: Int): String =
        when {
            position == 0 -> context.getString(R.string.scene_settings_port_not_set)
            position in 1..8 -> "${context.getString(R.string.Port)} $position"
            else -> "${context.getString(R.string.Address)} ${position - 8}"
        }

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View =
        createTextView(view).apply {
            text = getLabel(position)
        }
}

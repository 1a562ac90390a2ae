/*
 * Supplies the entries of a touch-mode drop-down: three selection modes, an optional warp mode and
 * a final select-all entry that has no touch mode and cannot be selected. Each entry holds its
 * mode, a selectable flag and an icon resource. The drop-down view calls bindItem, getIconDrawable
 * and isSelectable by position, while callers map between positions and modes with getTouchModeAt
 * and indexOfTouchMode.
 */
package app.ui.adapter

import android.content.Context
import android.graphics.ColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.extensions.applyColourFilter
import com.gartaro.arcolis.R
import com.gartaro.arcolis.widget.ButtonDropDownView
import fixture.TouchMode

class TouchModeAdapter(private val context: Context, includeWarp: Boolean = false) : ButtonDropDownView.DropDownAdapter() {

    private val items = arrayListOf<TouchModeItem>()

    init {
        items.add(TouchModeItem(TouchMode.SELECT_HYBRID, true, R.drawable.ic_select_hybrid))
        items.add(TouchModeItem(TouchMode.SELECT_SUBTRACT, true, R.drawable.ic_select_subtract))
        items.add(TouchModeItem(TouchMode.SELECT_DRAW_THROUGH, true, R.drawable.ic_select_draw_through))
        if (includeWarp) {
            items.add(TouchModeItem(TouchMode.WARP, true, R.drawable.ic_warp))
        }
        // This entry sits at position 3 without warp and 4 with it; getTouchModeAt returns null
        // for it and isSelectable returns false.
        items.add(TouchModeItem(null, false, R.drawable.ic_select_all))
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int, backgroundUnselectedColour: Int, backgroundHighlightedColour: Int, defaultForegroundUnselectedColourFilter: ColorFilter, defaultForegroundSelectedColourFilter: ColorFilter, highlighted: Boolean) {
        // The cast holds as long as holders come from onCreateViewHolder; any other holder type
        // throws ClassCastException.
        bindItem(holder as TouchModeViewHolder, position, backgroundUnselectedColour, backgroundHighlightedColour, defaultForegroundUnselectedColourFilter, defaultForegroundSelectedColourFilter, highlighted)
    }

    /**
     * Lets a position be read directly as its icon, which is used both when binding and when
     * building the icon drawable.
     */
    private val Int.iconResource: Int
        get() = items[this].iconResource

    fun bindItem(
        viewHolder: TouchModeViewHolder,
        position: Int,
        backgroundUnselectedColour: Int,
        backgroundHighlightedColour: Int,
        defaultUnselectedForegroundColourFilter: ColorFilter,
        defaultSelectedForegroundColourFilter: ColorFilter,
        highlighted: Boolean
    ) {
        // Highlighting switches both the row background and, through applyColourFilter, the icon
        // tint.
        viewHolder.view.setBackgroundColor(if (highlighted) backgroundHighlightedColour else backgroundUnselectedColour)
        viewHolder.imageView.setImageResource(position.iconResource)
        viewHolder.imageView.applyColourFilter(highlighted, defaultUnselectedForegroundColourFilter, defaultSelectedForegroundColourFilter)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TouchModeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_touch_mode, parent, false))

    override fun getItemCount() = items.size

    override fun getIconDrawable(position: Int) = ResourcesCompat.getDrawable(context.resources, position.iconResource, null)

    override fun isSelectable(position: Int) = items[position].enabled

    class TouchModeViewHolder(val view: View) : RecyclerView.ViewHolder(view){
        val imageView: ImageView = view.findViewById(R.id.image_view)!!
    }

    fun getTouchModeAt(position: Int) = items[position].touchMode

    // Falls back to the first entry when the touch mode is not listed
    fun indexOfTouchMode(touchMode: TouchMode): Int {
        // A null mode never matches because the parameter is non-null, so the select-all entry is
        // never returned.
        items.forEachIndexed { index, item ->
            if (item.touchMode == touchMode) {
                return index
            }
        }
        return 0
    }

    class TouchModeItem(val touchMode: TouchMode?, val enabled: Boolean, val iconResource: Int)
}

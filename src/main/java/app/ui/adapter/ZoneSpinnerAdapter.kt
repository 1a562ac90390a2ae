/*
 * Shows zones in a spinner, using the same bindView for the closed view and for the drop-down
 * rows. Each row has a zone colour marker and a name. bindView recycles a row when its tag holds a
 * ZoneViewHolder; otherwise it inflates a new row and stores the holder in its tag.
 */
package app.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SpinnerAdapter
import android.widget.TextView
import app.project.Zone
import com.gartaro.arcolis.R
import com.gartaro.arcolis.widget.ZoneDotsView
import ui.CollectionAdapter

class ZoneSpinnerAdapter(context: Context, zoneCollection: Collection<Zone>, showHeader: Boolean = false) :
    CollectionAdapter(context, zoneCollection, showHeader), SpinnerAdapter {

    /**
     * Casts whatever CollectionAdapter holds at the position to Zone; a null entry stays null and
     * is shown with the various label.
     */
    override fun getItem(position: Int): Zone? =
        getItemAt(position) as Zone?

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup) =
        bindView(position, convertView, parent, true)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
        bindView(position, convertView, parent)

    fun bindView(position: Int, convertView: View?, parent: ViewGroup, hasDropDown: Boolean = false): View {
        val view: View
        val viewHolder: ZoneViewHolder
        if ((convertView != null) && (convertView.tag is ZoneViewHolder)) {
            view = convertView
            viewHolder = convertView.tag as ZoneViewHolder
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_zone_spinner, parent, false)
            viewHolder = ZoneViewHolder(view)
            view.tag = viewHolder
        }
        val item = getItem(position)
        val name: String
        if (item != null) {
            viewHolder.zoneDotsView.visibility = View.VISIBLE
            viewHolder.zoneDotsView.setZoneColour(item.colour)
            name = item.toString()
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so the name stays in the same
            // place as on zone rows.
            viewHolder.zoneDotsView.visibility = View.INVISIBLE
            name = context.getString(R.string._Various_)
        }
        // Names longer than the row are cut to one line that ends in an ellipsis.
        viewHolder.nameView.setSingleLine()
        viewHolder.nameView.ellipsize = TextUtils.TruncateAt.END
        viewHolder.nameView.text = name
        // Inflating with the parent gives the row layout params. Drop-down rows then get a fixed
        // height from resources, while the closed spinner view fills its parent.
        val layoutParams = view.layoutParams
        layoutParams.height = if (hasDropDown) {
            context.resources.getDimensionPixelSize(R.dimen.zone_scene_spinner_drop_down_height)
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }
        view.layoutParams = layoutParams
        return view
    }

    class ZoneViewHolder(view: View) {
        val zoneDotsView: ZoneDotsView = view.findViewById(R.id.zone_dots_view)!!
        val nameView: TextView = view.findViewById(R.id.name_text_view)!!
    }

    /**
     * Gets the position of [soughtZone] in the adapter.
     * @param soughtZone The zone to look for.
     */
    fun indexOfZone(soughtZone: Zone) =
            indexOfItem(soughtZone)
}

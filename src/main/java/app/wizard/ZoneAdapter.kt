/*
 * Lists zones in a RecyclerView, each row showing the zone's name, its count from the map in
 * parentheses and its colour dots, with one row highlighted. Rows follow the map's insertion order
 * because a position indexes the LinkedHashMap's keys. Tapping a row selects it, redraws every row
 * and passes the position to the callback. setSelectedPosition moves the highlight and redraws,
 * while updateSelectedPosition only records it.
 */
package app.wizard

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.project.Zone
import com.gartaro.arcolis.R
import com.gartaro.arcolis.widget.ZoneDotsView

class ZoneAdapter(

    private val zonesSelectedEffectsMap: LinkedHashMap<Zone, Int>,
    private val onZoneSelectedFunction: (Int) -> Unit

) : RecyclerView.Adapter<ZoneAdapter.ZoneViewHolder>() {

    /**
     * Index into the map's keys; it starts at 0, so the first row is highlighted until changed.
     */
    private var selectedPosition = 0

    inner class ZoneViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val zoneTextView: TextView = itemView.findViewById(R.id.textview_zone)!!
        private val effectCountTextView: TextView = itemView.findViewById(R.id.textview_effect_count)!!
        private val cardItemLinearLayout: LinearLayout = itemView.findViewById(R.id.linearlayout_card_item)!!
        private val zoneDotsView: ZoneDotsView = itemView.findViewById(R.id.zone_dots_view)!!

        fun bind(position: Int) {

            // Walks the keys in order up to the position; an out-of-range position leaves the
            // row's views unchanged.
            zonesSelectedEffectsMap.keys.elementAtOrNull(position)?.let { zone ->

                zoneTextView.text = zone.name

                // A zone mapped to 3 shows "(3)".
                effectCountTextView.text =
                    "(${zonesSelectedEffectsMap[zone]})"

                applyHighlight(position, zoneTextView, cardItemLinearLayout)

                zoneDotsView.setZoneColour(zone.colour)

                itemView.setOnClickListener {
                    updateSelectedPosition(position)
                    // The full refresh lets the previously selected row lose its highlight as well
                    // as the new one gain it.
                    notifyDataSetChanged()
                    onZoneSelectedFunction(
                        position
                    )
                }
            }
        }

        /**
         * The selected row gets the highlighted background with white texts; other rows get a
         * black name and a colour resource for the count.
         */
        fun applyHighlight(position: Int, textView: TextView, layout: LinearLayout) {
            if (position == this@ZoneAdapter.selectedPosition) {
                layout.setBackgroundResource(R.drawable.bordered_button_background_highlighted)
                textView.setTextColor(Color.WHITE)
                effectCountTextView.setTextColor(Color.WHITE)
            } else {
                layout.setBackgroundResource(R.drawable.bordered_button_background_unhighlighted)
                textView.setTextColor(Color.BLACK)
                effectCountTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.play_write_scene_details))
            }
        }
    }

    fun getZonesSelectedEffectsMap() =

        zonesSelectedEffectsMap

    /**
     * Sets every value to 0 while keeping keys and order, since only existing keys are written.
     */
    fun resetEffectCounts() {

        zonesSelectedEffectsMap.keys.forEach { zone ->

            zonesSelectedEffectsMap[zone] = 0
        }

        notifyDataSetChanged()
    }

    fun setSelectedPosition(position: Int) {

        selectedPosition = position

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZoneViewHolder {

        val view = LayoutInflater.from(parent.context)

            .inflate(R.layout.item_wizard_zone, parent, false)

        return ZoneViewHolder(view)
    }

    override fun onBindViewHolder(holder: ZoneViewHolder, position: Int) {

        holder.bind(position)
    }

    override fun getItemCount(): Int {

        return zonesSelectedEffectsMap.keys.size
    }

    /**
     * Does not notify the adapter, so the caller must refresh rows to show the change.
     */
    fun updateSelectedPosition(position: Int) {

        selectedPosition = position
    }

    fun getOnZoneSelectedFunction(): (Int) -> Unit {

        return onZoneSelectedFunction
    }

    fun getSelectedPosition() =

        selectedPosition
}

package app.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import app.project.Zone
import com.gartaro.arcolis.R
import com.gartaro.arcolis.widget.ListDropDownView.ItemAdapter
import com.gartaro.arcolis.widget.ListDropDownView.ItemAdapter.ItemViewHolder
import com.gartaro.arcolis.widget.SwipeableFrame
import com.gartaro.arcolis.widget.SwipeableFrame.SwipeCallback
import com.gartaro.arcolis.widget.ZoneDotsView

/**
 *
 * @param zoneList list of zones from the project screen
 * @param onSingleClickFunction sets an action to be performed when item is clicked once
 * @param onMenuClickedFunction sets an action to be performed when the options menu is clicked
 * @param onDeleteZoneFunction sets an action to be performed when the delete zone menu item is clicked
 * @param onEditZoneFunction sets an action to be performed when the zone name is edited
 */
class ZoneListAdapter(zoneList: List<Zone>,
                      onSingleClickFunction: (Int) -> Unit,
                      onMenuClickedFunction: () -> Unit,
                      onDeleteZoneFunction: (Int) -> Unit,
                      onEditZoneFunction: (Int) -> Unit,
                      swipeFrame: SwipeableFrame?)
    //Pass the items and actions to the parent class
    : ItemAdapter(onSingleClickFunction, onMenuClickedFunction, onDeleteZoneFunction, onEditZoneFunction){

    /**
     * getItemCount and every row read this list, so it must match the positions the callbacks
     * receive.
     */
    val zones : List<Zone> = zoneList

    val swipeFrame: SwipeableFrame? = swipeFrame
    /**
     * One flag shared by all rows: a swipe on any card sets it, and rows read it when they are
     * next bound.
     */
    var editMode: Boolean = false

    /**
     * Creates the icon for the drop down button
      */
    override fun createHighlightedIcon(context: Context, position: Int?): View? {

        // Icon colour if zone is selected
        return position?.let {
            // A null position produces no icon.
            val icon = inflateZoneButton(context, position)
            icon.findViewById<View>(R.id.zone_layout)!!
                .setBackgroundColor(ContextCompat.getColor(context, R.color.drop_down_highlighted_background))
            val zoneNameText = icon.findViewById<TextView>(R.id.zone_name_text_view)!!
            zoneNameText.text = zones[position].name
            zoneNameText.setTextColor(ContextCompat.getColor(context, R.color.drop_down_button_highlighted_text))
            icon
        }
    }

    /**
     * Creates the icon for the drop down button when it is not highlighted
     */

    override fun createUnhighlightedIcon(context: Context, position: Int?): View? {

        // Icon colour if zone is not selected
        return position?.let {
            val icon = inflateZoneButton(context, position)
            icon.findViewById<View>(R.id.zone_layout)!!
                .setBackgroundColor(ContextCompat.getColor(context, R.color.drop_down_button_unhighlighted_background))
            val zoneNameText = icon.findViewById<TextView>(R.id.zone_name_text_view)!!
            zoneNameText.text = zones[position].name
            zoneNameText.setTextColor(ContextCompat.getColor(context, R.color.drop_down_button_unhighlighted_text))
            icon
        }
    }

    /**
     * Bind the item in the list to the the click listeners
     */

    override fun bindItem(viewHolder: ItemViewHolder, position: Int) {
        viewHolder.bindClickListener(position)
    }

    /**
     * Create the zone view holder
     */

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZoneViewHolder {
        // attachToRoot is false because the list attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_zone, parent, false)
        return ZoneViewHolder(view)
    }

    /**
     * Number of zones in the drop down list
     */

    override fun getItemCount(): Int = zones.size

    //View holder to press within the drop-down list
    //inner class is used so the ZoneViewHolder can access member functions from ZoneListAdapter
    inner class ZoneViewHolder(itemView: View) : ItemViewHolder(itemView), SwipeCallback {

        private val zoneNameView = itemView.findViewById<TextView>(R.id.textViewZone)!!
        private val imageFrame = itemView.findViewById<FrameLayout>(R.id.imageFrame)!!
        private val cardView = itemView.findViewById<CardView>(R.id.cardViewZoneLayoutItem)!!
        private val zoneLinearLayout = itemView.findViewById<LinearLayout>(R.id.zoneLinearLayout)
        //The zone bound to this view holder
        lateinit var zone: Zone

        /**
         * Set the listeners so on click buttons can be used
         */

        override fun bindClickListener(position: Int) {
            super.bindClickListener(position)

            // Each bind also registers this holder as a swipe listener when a swipe frame exists.
            zone = zones[position]
            // A zone without a name gets the standard name formatted with its zero-based position,
            // so position 2 gives the template filled with 2.
            val zoneName = zone.name ?:  itemView.context.getString(R.string.standard_zone_name, position)
            zoneNameView.text = zoneName
            // The menu flag passed is the inverse of the zone's visibility.
            bindMenuClickListener(position, imageFrame, !zone.isVisible, R.menu.menu_zone_item)

            // Highlight the name of the selected zone
            val context = itemView.context
            applySelectedStyle(context, position, cardView, zoneLinearLayout, zoneNameView, editMode)
            // The dots view is optional in this layout; without it no colour is applied.
            itemView.findViewById<ZoneDotsView>(R.id.zone_dots_view)?.setZoneColour(zone.colour)
            // Setup the swipe callback for this card
            swipeFrame
                    ?.listenerList
                    ?.let { if (!it.contains(this)) it.add(this) }
        }

        /**
         * The flag only takes effect on rows bound afterwards.
         */
        override fun onSwipeStateChanged(swipedRight: Boolean) {
            editMode = swipedRight
        }

        override fun onSwipeProgress(offset: Float) {
            // The swipe offset is used directly as the name's alpha.
            zoneNameView.alpha = offset
        }
    }

    /**
     * Inflates a zone button for the drop down view and sets the colour of its dots.
     *
     * @param context
     *     the context in which the item is created.
     * @param position
     *     the position of the item in the zone list.
     *
     * @return
     *     the view within the popup view.
     */

    private fun inflateZoneButton(context: Context, position: Int): View {
        // With no parent, layout_ attributes on the root of this layout are not applied.
        val icon = LayoutInflater.from(context).inflate(R.layout.zone_selector_button_view, null)
        icon.findViewById<ZoneDotsView>(R.id.zone_dots_view)?.setZoneColour(zones[position].colour)
        return icon
    }
}

package garvirio

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.calendar.PopupMenuHelper
import app.project.FixtureGroup
import com.gartaro.arcolis.R

/**
 * The fixture groups of a zone, side by side: a tap chooses a group, its add button puts the
 * selected fixtures in it, and its menu renames or deletes it.
 *
 * @param groups the groups of the zone.
 * @param onGroupSelect called with the position of a tapped group.
 * @param onGroupAdd called with the position of a group whose add button was tapped.
 * @param onEditGroup called with a group and its position when its menu chose rename.
 * @param onDeleteGroup called with the position of a group whose menu chose delete.
 */
class GroupListAdapter(
    private val groups: List<FixtureGroup>,
    private val onGroupSelect: (Int) -> Unit,
    private val onGroupAdd: (Int) -> Unit,
    private val onEditGroup: (FixtureGroup, Int) -> Unit,
    private val onDeleteGroup: (Int) -> Unit
) : RecyclerView.Adapter<GroupListAdapter.GroupViewHolder>() {

    /** The highlighted group, or -1 for none. */
    private var selectedPosition = -1

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun getItemCount(): Int = groups.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder =
        GroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_fixture_group, parent, false))

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        holder.bind(position)
    }

    inner class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val cardView: CardView = itemView.findViewById(R.id.group_card_view)!!
        private val nameView: TextView = itemView.findViewById(R.id.group_name_text_view)!!
        private val addView: View = itemView.findViewById(R.id.group_add_image_view)!!
        private val menuView: View = itemView.findViewById(R.id.group_menu_image_view)!!

        fun bind(position: Int) {
            val group = groups[position]
            nameView.text = group.name
            val context = itemView.context
            if (position == selectedPosition) {
                cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.action_bar_text))
                nameView.setTextColor(Color.WHITE)
            } else {
                cardView.setCardBackgroundColor(Color.WHITE)
                nameView.setTextColor(Color.BLACK)
            }
            cardView.setOnClickListener { onGroupSelect(position) }
            addView.setOnClickListener { onGroupAdd(position) }
            PopupMenuHelper.showMenu(R.menu.menu_design_list_item, anchorView = menuView) { itemId ->
                when (itemId) {
                    R.id.menu_item_edit -> {
                        onEditGroup(group, position)
                        true
                    }
                    R.id.menu_item_delete -> {
                        onDeleteGroup(position)
                        true
                    }
                    else -> false
                }
            }
        }
    }
}

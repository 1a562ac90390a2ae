package garvirio

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.gartaro.arcolis.R
import com.gartaro.arcolis.widget.EffectIconView
import com.gartaro.arcolis.widget.ListDropDownView.ItemAdapter
import com.gartaro.arcolis.widget.SwipeableFrame
import effect.BaseEffect
import swipe.SwipeListener
import java.util.Collections

/**
 * The layers of a scene: its effects in level order, each with its icon, its name and a menu to
 * rename or delete it. Rows are dragged to reorder the effects.
 *
 * @param effects the effects of the scene; a drag reorders this same list.
 * @param onEffectSelect called with the position of a tapped effect.
 * @param onEffectDelete called with the position of an effect whose menu chose delete.
 * @param onEffectMove called with the position where a dragged effect was let go.
 * @param onEditEffectName called with the position of an effect whose menu chose rename.
 * @param swipedRevealFrame the frame that slides the list open on tablets, or null.
 */
class EffectListAdapter(
    private val effects: List<BaseEffect>,
    onEffectSelect: (Int) -> Unit,
    onEffectDelete: (Int) -> Unit,
    private val onEffectMove: (Int) -> Unit,
    onEditEffectName: (Int) -> Unit,
    private val swipedRevealFrame: SwipeableFrame?
) : ItemAdapter(onEffectSelect, null, onEffectDelete, onEditEffectName), SwipeListener {

    /** One flag for all rows: whether the tablet's list is slid open, which shows the names. */
    private var listOpen = false

    /** While false, a tap only reports the effect and does not move the highlight. */
    fun setSelectionEnabled(enabled: Boolean) {
        isSelectable = enabled
    }

    override fun getItemCount(): Int = effects.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder =
        EffectViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_effect_layer, parent, false))

    override fun bindItem(holder: ItemViewHolder, position: Int) {
        holder.bindClickListener(position)
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        // Neighbour swaps move the one row and keep the order of the others.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) Collections.swap(effects, i, i + 1)
        } else {
            for (i in fromPosition downTo toPosition + 1) Collections.swap(effects, i, i - 1)
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onItemMoveFinished(fromPosition: Int, toPosition: Int) {
        onEffectMove(toPosition)
    }

    override fun onItemSwiped(position: Int) {
        onDeleteFunction(position)
    }

    inner class EffectViewHolder(itemView: View) : ItemViewHolder(itemView), SwipeableFrame.SwipeCallback {

        private val cardView: CardView = itemView.findViewById(R.id.effect_card_view)!!
        private val layerLayout: LinearLayout = itemView.findViewById(R.id.effect_layer_layout)!!
        private val iconView: EffectIconView = itemView.findViewById(R.id.effect_icon_view)!!
        private val nameView: TextView = itemView.findViewById(R.id.effect_name_text_view)!!
        private val menuFrame: View = itemView.findViewById(R.id.effect_menu_frame)!!

        init {
            // A row hears the frame only while its view is shown in the list.
            itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    swipedRevealFrame?.listenerList?.let { if (!it.contains(this@EffectViewHolder)) it.add(this@EffectViewHolder) }
                }

                override fun onViewDetachedFromWindow(v: View) {
                    swipedRevealFrame?.listenerList?.remove(this@EffectViewHolder)
                }
            })
        }

        override fun bindClickListener(position: Int) {
            super.bindClickListener(position)
            val effect = effects[position]
            iconView.setEffect(effect)
            nameView.text = effect.name
            bindMenuClickListener(position, menuFrame, true, R.menu.menu_design_list_item)
            applySelectedStyle(itemView.context, position, cardView, layerLayout, nameView, swipedRevealFrame != null && !listOpen)
            // Each row hears the tablet's frame slide, so its name shows with the open list.
            swipedRevealFrame?.listenerList?.let { if (!it.contains(this)) it.add(this) }
        }

        override fun onSwipeStateChanged(open: Boolean) {
            listOpen = open
        }

        override fun onSwipeProgress(progress: Float) {
            nameView.alpha = progress
        }
    }
}

/*
 * Lists starred effects in a RecyclerView and removes them either by swipe or through the delete
 * entry of a per-row popup menu. Both paths call onEffectRemoved first, then remove the effect
 * from starredEffects in place and tell RecyclerView which row went away. The list passed to the
 * constructor is changed directly, so the caller's list shrinks too. Move callbacks from the swipe
 * interface are accepted but do nothing.
 */
package ui.effects

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.calendar.PopupMenuHelper
import com.gartaro.arcolis.R
import com.gartaro.arcolis.widget.EffectIconView
import effect.BaseEffect
import swipe.SwipeListener

class StarredEffectAdapter(private val context: Context, var starredEffects: ArrayList<BaseEffect>, val onEffectRemoved: ((BaseEffect) -> Unit)?):
        RecyclerView.Adapter<StarredEffectAdapter.StarredEffectViewHolder>(), SwipeListener {
    var onEffectClicked: ((BaseEffect) -> Unit)? = null


    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StarredEffectViewHolder
        = StarredEffectViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_starred_effect, parent, false))

    override fun onBindViewHolder(holder: StarredEffectViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onItemMoveFinished(fromPosition: Int, toPosition: Int) {
        // Not implemented
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        // Not implemented
    }

    override fun onItemSwiped(position: Int) {
        // The callback runs before removal so it still gets the effect; position must be a valid
        // index or both this lookup and removeAt throw.
        onEffectRemoved?.invoke(starredEffects[position])
        starredEffects.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun getItemCount(): Int {
        return starredEffects.size
    }

    inner class StarredEffectViewHolder(view: View): RecyclerView.ViewHolder(view) {
        /**
         * Set by bind. The click and menu lambdas read it when the event fires, so they act on the
         * effect last bound to this holder.
         */
        lateinit var effect: BaseEffect

        private val nameView = view.findViewById<TextView>(R.id.textview_effect_name)!!
        /**
         * Icon, delete button and type icon are optional, so one holder works with layouts that
         * lack them; only the name view is required.
         */
        private val iconView: EffectIconView? = view.findViewById(R.id.effect_icon_view)
        private val deleteButton: ImageView? = view.findViewById(R.id.imageview_delete_effect)
        private val typeIcon: ImageView? = view.findViewById(R.id.imageview_effect_type)

        fun bind(position: Int) {
            effect = starredEffects[position]
            nameView.text = effect.name
            iconView?.setEffect(effect)

            // Only rows whose layout has the delete button reach showMenu, with that button as the
            // anchor.
            deleteButton?.run { showMenu(this, position) }
            typeIcon?.setImageResource(effect.type.iconRes)

            itemView.setOnClickListener {
                onEffectClicked?.invoke(effect)
            }
        }

        @SuppressLint("InflateParams")
        private fun showMenu(view: View, position: Int) {
            PopupMenuHelper.showMenu(R.menu.menu_favourite_effect, anchorView = view) { itemId ->
                when (itemId) {
                    R.id.menu_item_delete -> {
                        onEffectRemoved?.invoke(effect)
                        // The index is found from the effect rather than from the bound position,
                        // since earlier removals can shift rows after this one was bound.
                        val index = starredEffects.indexOf(effect)
                        starredEffects.remove(effect)
                        notifyItemRemoved(index)
                        return@showMenu true
                    }
                }

                return@showMenu false
            }
        }
    }
}

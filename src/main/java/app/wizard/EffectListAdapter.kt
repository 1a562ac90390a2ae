/*
 * Shows a list of effects as selectable tiles and keeps a list of selected positions, toggling a
 * position on each tap. The selection list is taken by reference and changed in place, so a caller
 * that passes in one of its own lists sees every tap there. setSelectedIndexes swaps in another
 * list and rebinds all rows. On each tap the holder first reports the addition or removal with the
 * tapped effect, then rebinds, then reports the position through onEffectSelectedFunction.
 */
package app.wizard

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartaro.arcolis.R
import com.gartaro.arcolis.widget.EffectIconView
import effect.BaseEffect

class EffectListAdapter(
    val effectList: List<BaseEffect>,
    selectItemIndexes: ArrayList<Int>,
    val onEffectSelectedFunction: (Int) -> Unit,
    val addOrRemovePlayingEffect: (isAdding: Boolean, effect: BaseEffect) -> Unit
) :
    RecyclerView.Adapter<EffectListAdapter.EffectViewHolder>() {

    /**
     * Holds positions in tap order, not sorted. Outside code can replace it only through
     * setSelectedIndexes, so a replacement always rebinds the rows.
     */
    var selectItemIndexes: ArrayList<Int> = selectItemIndexes
        private set

    fun setSelectedIndexes(indexArray: ArrayList<Int>) {
        selectItemIndexes = indexArray
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_wizard_effect, parent, false)
        return EffectViewHolder(view)
    }

    override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount() = effectList.size

    inner class EffectViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val effectNameTextView = view.findViewById<TextView>(R.id.textview_effect_name)!!
        private val effectLinearLayout = view.findViewById<LinearLayout>(R.id.linear_layout_effect)!!
        private val effectIconView = view.findViewById<EffectIconView>(R.id.effect_icon_view)!!

        private var effect: BaseEffect? = null
        private var isHighLighted = false

        /**
         * Toggles membership by value: indexOf finds the position, and removeAt drops it by its
         * slot in the list, not by the position number itself. Example: with selections [4, 1],
         * tapping position 1 finds slot 1 and leaves [4]; tapping 7 instead gives [4, 1, 7] and
         * reports adding effectList[7].
         */
        private fun onItemClick(position: Int) {
            val index = selectItemIndexes.indexOf(position)
            if (index != -1) {
                selectItemIndexes.removeAt(index)
                addOrRemovePlayingEffect.invoke(false, effectList[position])
            } else {
                selectItemIndexes.add(position)
                addOrRemovePlayingEffect.invoke(true, effectList[position])
            }
            notifyDataSetChanged()
            onEffectSelectedFunction.invoke(position)
        }

        fun bind(position: Int) {
            effect = effectList[position]

            effect?.let {
                effectNameTextView.text = it.name
                applyHighlight(position, effectNameTextView, effectLinearLayout)
                effectIconView.setEffect(it)
                // The listener captures the bound position, and each rebind replaces it with the
                // row's current position.
                itemView.setOnClickListener {
                    onItemClick(position)
                }
            }
        }

        fun applyHighlight(
            position: Int,
            textView: TextView,
            layout: LinearLayout
        ) {
            if (selectItemIndexes.indexOf(position) != -1) {
                isHighLighted = true
                layout.setBackgroundResource(R.drawable.bordered_button_background_highlighted)
                textView.setTextColor(Color.WHITE)
            } else {
                isHighLighted = false
                layout.setBackgroundResource(R.drawable.bordered_button_background_unhighlighted)
                textView.setTextColor(Color.BLACK)
            }
        }

    }
}

/*
 * Shows a swipeable list of starred effects in an anchored popup, inflated from a layout resource
 * with a triangle height. The list, adapter and swipe handling are wired in onContentViewCreated,
 * which runs on each inflation. After every dismiss, the next show builds a new adapter from the
 * current effects list and click callback. Clicking an effect dismisses the popup before reporting
 * it through selectionCallback.
 */
package com.gartaro.arcolis.widget

import ui.effects.StarredEffectAdapter
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartaro.arcolis.R
import effect.BaseEffect
import swipe.SwipeListener

class StarredEffectPopup(context: Context)
    : AnchoredPopup(context, R.layout.view_popup_starred_effect_list,
    R.dimen.matrix_effect_popup_width,
    R.dimen.matrix_effect_popup_list_height,
    R.dimen.popup_triangle_height
) {
    var selectionCallback: ((BaseEffect) -> Unit)? = null

    /**
     * Read only when the adapter is built, so a change takes effect at the next inflation.
     */
    private var effectClickCallback: ((BaseEffect) -> Unit)? = null

    private var adapter: StarredEffectAdapter? = null
    private var effects = ArrayList<BaseEffect>()

    override fun onContentViewCreated(view: View) {
        val create = StarredEffectAdapter(context, effects, effectClickCallback)
        create.onEffectClicked = {
            dismiss()
            selectionCallback?.invoke(it)
        }

        adapter = create
        view.findViewById<RecyclerView>(R.id.starred_effects_recycler_view)!!.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.adapter = adapter

            // The adapter also serves as the swipe listener, and each new adapter replaces the
            // previous one on the shared callback.
            swipeCallback.setListener(adapter)
            itemTouchHelper.attachToRecyclerView(recyclerView)
        }
    }

    /**
     * Before the first inflation only the stored list changes, and the adapter built later picks
     * it up.
     */
    fun setEffects(effectList: ArrayList<BaseEffect>) {
        this.effects = effectList
        // The shown adapter is pointed at the new list too.
        adapter?.starredEffects = effectList
        adapter?.notifyDataSetChanged()
    }

    fun setOnEffectClickCallback(callback: ((BaseEffect) -> Unit)?) {
        effectClickCallback = callback
    }

    private val swipeCallback = SwipeCallback(null)
    private val itemTouchHelper =
        ItemTouchHelper(swipeCallback)

    inner class SwipeCallback(private var listener: SwipeListener?) : ItemTouchHelper.Callback() {
        fun setListener(listener: SwipeListener?) {
            this.listener = listener
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

        // Nothing is reported until onContentViewCreated has set a listener.
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            listener?.onItemSwiped(viewHolder.adapterPosition)
        }

        // Swipe-only movement flags, no drag directions
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            makeMovementFlags(0, 16)

        override fun isItemViewSwipeEnabled(): Boolean = true

        override fun isLongPressDragEnabled(): Boolean = false
    }
}

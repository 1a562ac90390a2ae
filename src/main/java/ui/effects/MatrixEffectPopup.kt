/*
 * Shows the matrix effect list in an anchored popup sized from dimension resources. Picking a row
 * first closes the popup, then passes the type to onEffectSelected, which is read at click time
 * and may be null.
 */
package ui.effects

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartaro.arcolis.R
import com.gartaro.arcolis.widget.AnchoredPopup
import effect.EffectType

class MatrixEffectPopup(context: Context, private val adapterIsraCompatible: Boolean):
        AnchoredPopup(context, R.layout.view_popup_matrix_effect_list, R.dimen.matrix_effect_popup_width, R.dimen.matrix_effect_popup_list_height, R.dimen.popup_triangle_height) {

    var onEffectSelected: ((EffectType) -> Unit)? = null

    override fun onContentViewCreated(view: View) {
        val adapter = EffectValueAdapter(context, adapterIsraCompatible).also {
            it.setOnValueClick { effectType ->
                dismiss()
                onEffectSelected?.invoke(effectType)
            }
        }

        // The !! throws if the inflated layout has no view with this id.
        view.findViewById<RecyclerView>(R.id.matrix_effect_recycler_view)!!.apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter

        }
    }
}

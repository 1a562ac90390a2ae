/*
 * Builds the rows of a list of matrix effect types, one centered single-line TextView per type.
 * Rows are styled from dimension, color and font resources read once in the constructor. The
 * constructor flag fixes which list of types is shown: when true, the list that includes camera
 * effects is used. Clicking a row hands that row's EffectType to the listener given to
 * setOnValueClick, if one is set.
 */
package ui.effects

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.gartaro.arcolis.R
import effect.EffectType

class EffectValueAdapter(private val context: Context, israCompatible: Boolean): RecyclerView.Adapter<EffectValueAdapter.ValueViewHolder>() {
    /**
     * Sizes are read as pixel values; textSize is later applied with COMPLEX_UNIT_PX so it is not
     * scaled a second time.
     */
    private val valueHeight = context.resources.getDimensionPixelSize(R.dimen.spinner_value_height)
    private val horizontalPadding = context.resources.getDimensionPixelSize(R.dimen.spinner_value_horizontal_padding)
    private val verticalPadding = context.resources.getDimensionPixelSize(R.dimen.spinner_value_vertical_padding)
    private val textSize = context.resources.getDimensionPixelSize(R.dimen.spinner_value_text_size).toFloat()
    private val fontFamily = context.resources.getString(R.string.font_family_strong)
    /**
     * Never reassigned in this class, so the item count and the type at each position stay as
     * chosen at construction.
     */
    private var values = if (israCompatible) EffectType.matrixEffectsWithCamera else EffectType.matrixEffects

    private var onValueClick: ((EffectType) -> Unit)? = null

    class ValueViewHolder(view: View): RecyclerView.ViewHolder(view) {
        /**
         * The cast holds because onCreateViewHolder always passes a bare TextView as the row view.
         */
        val label = view as TextView
    }

    override fun onBindViewHolder(holder: ValueViewHolder, position: Int): Unit = with (holder) {
        label.apply {
            val effectType = values[position]
            text = effectType.getLabel(label.context)
            // The listener is set again on each bind, so a recycled row reports the type at its
            // current position. onValueClick is read at click time, so a listener set later still
            // applies.
            setOnClickListener {
                onValueClick?.invoke(effectType)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ValueViewHolder =
            ValueViewHolder(TextView(context).apply {
                // Width comes from the parent when the holder is created; a parent not yet laid
                // out has width 0.
                setWidth(parent.width)
                setHeight(valueHeight)
                setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                setTextColor(ContextCompat.getColor(context, R.color.action_bar_text))
                typeface = Typeface.create(fontFamily, Typeface.NORMAL)
                gravity = Gravity.CENTER
                isSingleLine = true
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                // Together with isSingleLine, this cuts long labels with an ellipsis at the end.
                ellipsize = TextUtils.TruncateAt.END
            })

    override fun getItemCount() = values.size

    fun setOnValueClick(listener: ((EffectType) -> Unit)?) {
        onValueClick = listener
    }
}

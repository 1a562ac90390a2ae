/*
 * Base spinner adapter that builds consistently styled single-line text views for values.
 * Dimensions, font family and colours are read from resources once, at construction.
 */
package ui

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.gartaro.arcolis.R

abstract class SpinnerValueAdapter(
    context: Context,
    items: List<Any?>? = null,
    private val gravity: Int,
    showHeader: Boolean = false
) : CollectionAdapter(context, items, showHeader) {

    private val valueHeight: Int = context.resources.getDimensionPixelSize(R.dimen.spinner_value_height)
    private val horizontalPadding: Int = context.resources.getDimensionPixelSize(R.dimen.spinner_value_horizontal_padding)
    private val verticalPadding: Int = context.resources.getDimensionPixelSize(R.dimen.spinner_value_vertical_padding)
    private val textSize: Float = context.resources.getDimensionPixelSize(R.dimen.spinner_value_text_size).toFloat()
    private val fontFamily = context.resources.getString(R.string.font_family_strong)

    /**
     * Reuses a recycled view when it is already a TextView, keeping whatever width it had. Only
     * newly created views receive the styling and the optional fixed width.
     */
    protected fun createTextView(view: View?, width: Int? = null): TextView {
        return if (view is TextView) {
            view
        } else {
            val textView = TextView(context)

            textView.height = valueHeight
            if (width != null) {
                textView.width = width
            }

            textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.action_bar_text))
            textView.typeface = Typeface.create(fontFamily, Typeface.NORMAL)
            // The constructor's gravity supplies the horizontal alignment, combined with vertical
            // centering.
            textView.gravity = Gravity.CENTER_VERTICAL or gravity
            textView.setSingleLine()
            // The size is already in pixels from getDimensionPixelSize, so it is applied in pixel
            // units to avoid rescaling.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            textView.ellipsize = TextUtils.TruncateAt.END

            textView
        }
    }

    companion object {

    }
}

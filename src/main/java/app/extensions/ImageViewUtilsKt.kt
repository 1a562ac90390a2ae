/*
 * Shows an ImageView as highlighted or not by setting its selected state and choosing between two
 * SRC_ATOP colour filters made from icon colour resources.
 */
package app.extensions

import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ShapeDrawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.gartaro.arcolis.R

fun ImageView.setHighlighted(highlighted: Boolean)
{
    applyHighlight(highlighted)
    applyIconTint(highlighted)
}

/**
 * Marks the view selected, so a state-list background shows it highlighted.
 */
fun ImageView.applyHighlight(highlighted: Boolean)
{
    isSelected = highlighted
}

/**
 * Both filters are built on each call; SRC_ATOP tints the icon's opaque pixels while keeping its
 * alpha.
 */
fun ImageView.applyIconTint(highlighted: Boolean) = applyColourFilter(
        highlighted,
        PorterDuffColorFilter(
            ContextCompat.getColor(context, R.color.icon_unhighlighted),
            PorterDuff.Mode.SRC_ATOP
        ),
        PorterDuffColorFilter(
            ContextCompat.getColor(context, R.color.icon_highlighted),
            PorterDuff.Mode.SRC_ATOP
        )
    )

fun ImageView.applyColourFilter(
    highlighted: Boolean,
    unhighlightedColourFilter: ColorFilter,
    highlightedColourFilter: ColorFilter
)
{
    val colourFilter = if (highlighted) highlightedColourFilter else unhighlightedColourFilter

    // A ShapeDrawable takes the filter on itself; other drawables go through
    // ImageView.setColorFilter.
    when (val drawable = drawable)
    {
        is ShapeDrawable -> drawable.colorFilter = colourFilter
        else -> setColorFilter(colourFilter)
    }
}

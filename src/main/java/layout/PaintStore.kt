package layout

import android.content.Context
import android.graphics.RectF
import app.calendar.BoundsCalculator
import kotlin.math.min

/**
 * Fits a set of items, measured in map coordinates, into a view: the scale and offsets that show
 * all of them as large as they go, centred, inside the margins (view = offset + map * scale).
 */
class PaintStore(context: Context) {

    class Fit(val offsetX: Float, val offsetY: Float, val scale: Float)

    /**
     * boundaryFunction writes an item's bounds into the rect it is given. Empty or zero-size
     * bounds count as 1 wide and high, so the scale stays finite.
     */
    fun <T> fit(
        items: Collection<T>,
        boundaryFunction: (T, RectF) -> Unit,
        width: Float,
        height: Float,
        marginLeft: Float,
        marginTop: Float,
        marginRight: Float,
        marginBottom: Float
    ): Fit {
        val bounds = BoundsCalculator.boundsOf(items, boundaryFunction)
        val left = marginLeft
        val top = marginTop
        val right = width - marginRight
        val bottom = height - marginBottom
        // The smaller ratio keeps the aspect ratio; a view smaller than its margins gives 0.
        val scale = min(
            (right - left) / bounds.width().coerceAtLeast(1f),
            (bottom - top) / bounds.height().coerceAtLeast(1f)
        ).coerceAtLeast(0f)
        // The bounds' centre goes on the centre of the area inside the margins.
        return Fit(
            0.5f * (left + right - (bounds.left + bounds.right) * scale),
            0.5f * (top + bottom - (bounds.top + bounds.bottom) * scale),
            scale
        )
    }
}

/*
 * Adds equal spacing on all four sides of each RecyclerView item. Offsets from neighbours add up,
 * so a spacing of 8 px leaves 16 px between adjacent items.
 */
package ui

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    /**
     * The context must be non-null: the !! throws otherwise, and the dimension is rounded to whole
     * pixels.
     */
    constructor(context: Context?, @DimenRes spacingResId: Int) : this(context?.resources!!.getDimensionPixelOffset(spacingResId))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        outRect.set(spacing, spacing, spacing, spacing)
    }

}

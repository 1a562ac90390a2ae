/*
 * Computes the bounding rectangle of an array's items into a Rect supplied by the caller, taking
 * each item's rect from a callback or using the items themselves.
 */
package app.ui.util

import android.graphics.Rect
import kotlin.math.max
import kotlin.math.min

inline fun Array<Rect>.unionOfRects(resultRect: Rect) =
    this.unionOfRectsBy(resultRect) { _, itemRect, _ -> itemRect }

/**
 * Stores the union of the rects obtained for all items in [resultRect]; empty when there are no items.
 */
fun <T : Any> Array<T>.unionOfRectsBy(
    resultRect: Rect,
    getRectBlock: (Int, T, Rect) -> Rect
) =
    Rect().run {
        // Zero items give (0,0,0,0) and one item is copied as is. With more items the first rect
        // seeds the result and each later one widens it, so (0,0,10,10) and (5,-5,20,8) give
        // (0,-5,20,10).
        when (size) {
            0 -> resultRect.set(0, 0, 0, 0)
            1 -> resultRect.set(getRectBlock(0, this@unionOfRectsBy[0], resultRect))
            else -> {
                this@unionOfRectsBy.forEachIndexed { index, t ->
                    val currentRect = getRectBlock(index, t, this)
                    when (index) {
                        0 -> resultRect.set(currentRect)
                        else -> {
                            resultRect.left = min(resultRect.left, currentRect.left)
                            resultRect.top = min(resultRect.top, currentRect.top)
                            resultRect.right = max(resultRect.right, currentRect.right)
                            resultRect.bottom = max(resultRect.bottom, currentRect.bottom)
                        }
                    }
                }
            }
        }
        resultRect
    }

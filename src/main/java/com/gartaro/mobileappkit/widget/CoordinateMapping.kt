/*
 * Maps between view pixels and an arbitrary coordinate space using one uniform scale plus a
 * view-space origin: view = origin + arbitrary * scale, and arbitrary = (view - origin) / scale.
 * fitInto centres given bounds in a view rectangle, updateFromPointPairs rescales and moves the
 * mapping from two point pairs, and interpolate blends two mappings. Mappings are mutable, and
 * several methods overwrite a caller-supplied RectF or PointF instead of returning a new one. copy
 * gives an independent instance.
 */
package com.gartaro.mobileappkit.widget

import android.graphics.PointF
import android.graphics.RectF
import kotlin.math.min
import app.support.MathUtils

/**
 * viewOriginPointF is the view position of arbitrary (0,0), and scale is view pixels per arbitrary
 * unit. The constructor keeps the passed PointF itself rather than a copy.
 */
class CoordinateMapping(
        private val viewOriginPointF: PointF = PointF(),
        private var scale: Float = 1f
) {
    companion object {
        /**
         * Each field of the target is computed from the inputs' same field before it is written,
         * so the target may be the same object as either input.
         */
        fun interpolate(fraction: Float, initialMapping: CoordinateMapping, finalMapping: CoordinateMapping, interpolatedMapping: CoordinateMapping) {
            interpolatedMapping.viewOriginPointF.x = MathUtils.lerp(fraction, initialMapping.viewOriginPointF.x, finalMapping.viewOriginPointF.x)
            interpolatedMapping.viewOriginPointF.y = MathUtils.lerp(fraction, initialMapping.viewOriginPointF.y, finalMapping.viewOriginPointF.y)
            interpolatedMapping.scale = MathUtils.lerp(fraction, initialMapping.scale, finalMapping.scale)
        }
    }

    /**
     * The origin is one axis of viewOriginPointF. For example, origin 100, scale 2 and view 140
     * give (140 - 100) / 2 = 20.
     */
    fun viewToArbitraryCoordinate(viewOrigin: Float, viewCoordinate: Float): Float {
        return (viewCoordinate - viewOrigin) / scale
    }

    /**
     * The x edges use origin.x and the y edges use origin.y. All four fields of the target are
     * overwritten.
     */
    fun fillViewToArbitraryRect(viewLeft: Float, viewTop: Float, viewRight: Float, viewBottom: Float, targetViewRectF: RectF) {
        targetViewRectF.left = viewToArbitraryCoordinate(viewOriginPointF.x, viewLeft)
        targetViewRectF.top = viewToArbitraryCoordinate(viewOriginPointF.y, viewTop)
        targetViewRectF.right = viewToArbitraryCoordinate(viewOriginPointF.x, viewRight)
        targetViewRectF.bottom = viewToArbitraryCoordinate(viewOriginPointF.y, viewBottom)
    }

    fun viewToArbitraryRect(viewLeft: Float, viewTop: Float, viewRight: Float, viewBottom: Float): RectF {
        val result = RectF()
        fillViewToArbitraryRect(viewLeft, viewTop, viewRight, viewBottom, result)
        return result
    }

    fun fillArbitraryToViewRect(arbitraryLeft: Float, arbitraryTop: Float, arbitraryRight: Float, arbitraryBottom: Float, targetViewRectF: RectF) {
        targetViewRectF.left = arbitraryToViewCoordinate(viewOriginPointF.x, arbitraryLeft)
        targetViewRectF.top = arbitraryToViewCoordinate(viewOriginPointF.y, arbitraryTop)
        targetViewRectF.right = arbitraryToViewCoordinate(viewOriginPointF.x, arbitraryRight)
        targetViewRectF.bottom = arbitraryToViewCoordinate(viewOriginPointF.y, arbitraryBottom)
    }

    /**
     * All four source values are read into arguments before any write, so source and target may be
     * the same RectF.
     */
    fun arbitraryToViewRect(arbitraryRectF: RectF, targetViewRectF: RectF) {
        fillArbitraryToViewRect(arbitraryRectF.left, arbitraryRectF.top, arbitraryRectF.right, arbitraryRectF.bottom, targetViewRectF)
    }

    fun arbitraryToViewLength(arbitraryLength: Float): Float {
        return arbitraryLength * scale
    }

    /**
     * This is the inverse of viewToArbitraryCoordinate: origin 100, scale 2 and value 20 give 140.
     */
    fun arbitraryToViewCoordinate(viewOrigin: Float, arbitraryLength: Float): Float {
        return viewOrigin + arbitraryToViewLength(arbitraryLength)
    }

    fun arbitraryToViewX(arbitraryX: Float): Float {
        return arbitraryToViewCoordinate(viewOriginPointF.x, arbitraryX)
    }

    fun arbitraryToViewY(arbitraryY: Float): Float {
        return arbitraryToViewCoordinate(viewOriginPointF.y, arbitraryY)
    }

    /**
     * Lengths and vectors only divide by scale and ignore the origin.
     */
    fun toArbitraryLength(viewLength: Float): Float {
        return viewLength / scale
    }

    fun toArbitraryVector(x: Float, y: Float): Pair<Float, Float> {
        return Pair(toArbitraryLength(x), toArbitraryLength(y))
    }

    fun viewToArbitraryPoint(x: Float, y: Float, arbitraryPointF: PointF = PointF()): PointF {
        arbitraryPointF.x = viewToArbitraryCoordinate(viewOriginPointF.x, x)
        arbitraryPointF.y = viewToArbitraryCoordinate(viewOriginPointF.y, y)
        return arbitraryPointF
    }

    /**
     * Afterwards, the content point that lay under (viewX1, viewY1) sits at view position
     * (arbitraryX1, arbitraryY1), and the scale is multiplied by the ratio of the second pair's
     * distance to the first's. For example, start with scale 1 and origin 0. View points
     * (0,0)-(10,0) with second points (5,5)-(25,5) give scale 2 and origin (5,5).
     */
    fun updateFromPointPairs(
            viewX1: Float,
            viewY1: Float,
            viewX2: Float,
            viewY2: Float,
            arbitraryX1: Float,
            arbitraryY1: Float,
            arbitraryX2: Float,
            arbitraryY2: Float
    ) {
        // This must use the mapping as it was before the call, so it runs before scale and origin
        // change.
        val point1 = viewToArbitraryPoint(viewX1, viewY1)

        val viewSpan = MathUtils.distance(viewX1, viewY1, viewX2, viewY2);
        val arbitrarySpan = MathUtils.distance(arbitraryX1, arbitraryY1, arbitraryX2, arbitraryY2);

        scale = scale * arbitrarySpan / viewSpan;
        viewOriginPointF.x = arbitraryX1 - point1.x * scale;
        viewOriginPointF.y = arbitraryY1 - point1.y * scale;
    }

    fun fitInto(
            viewLeft: Int,
            viewTop: Int,
            viewRight: Int,
            viewBottom: Int,
            arbitraryBoundsRectF: RectF
    ): CoordinateMapping {
        // The smaller axis ratio is used so the bounds fit in both directions. Each bound side is
        // floored at 1 so empty bounds cannot divide by zero. For example, a 200x100 view with
        // 50x50 bounds gives min(4, 2) = 2.
        scale = min((viewRight - viewLeft) / arbitraryBoundsRectF.width().coerceAtLeast(1f),
                (viewBottom - viewTop) / arbitraryBoundsRectF.height().coerceAtLeast(1f));
        // This puts the bounds' centre at the view's centre. Continuing the example with bounds
        // 0..50, origin x = 0.5 * (200 - 50 * 2) = 50 and origin y = 0, so the bounds land on
        // 50..150 by 0..100.
        viewOriginPointF.set(
                0.5f * (viewLeft + viewRight - (arbitraryBoundsRectF.left + arbitraryBoundsRectF.right) * scale),
                0.5f * (viewTop + viewBottom - (arbitraryBoundsRectF.top + arbitraryBoundsRectF.bottom) * scale)
        );
        return this;
    }

    /**
     * A fresh PointF is needed because the constructor would otherwise share this instance's
     * origin, and later changes to one mapping would move the other.
     */
    fun copy(): CoordinateMapping {
        val newOrigin = PointF()
        newOrigin.set(viewOriginPointF)
        return CoordinateMapping(newOrigin, scale)
    }
}

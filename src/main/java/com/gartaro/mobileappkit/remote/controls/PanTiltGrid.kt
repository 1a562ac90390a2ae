/*
 * Shows a square pan/tilt grid inside a rounded panel and lets the user drag a handle over it,
 * reporting the position as two proportions in [0, 1]. A PointerConstraint owns the handle: it
 * takes the touch events, draws the handle and calls onPointerMoved with the new point.
 * onPointerMoved turns that point into proportions, with y counted upward from the grid bottom.
 * positionHandle does the reverse mapping after layout and in setProportionalPosition, so the
 * stored proportions carry through a resize. Both mappings depend on the grid rectangle that
 * layout sets.
 */
package com.gartaro.mobileappkit.remote.controls

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import app.support.Interpolator2
import app.ui.util.FloatMath
import ui.touch.PointerConstraint

//------------------------------------------------------------------------
//
//  PanTiltGrid
//
//
class PanTiltGrid : Control {

    /**
     * Receives the horizontal, then the vertical proportion after each handle move reported by the
     * PointerConstraint.
     */
    var onPointerMovedListener : ((Float, Float) -> Unit)? = null

    /**
     * Handle position as proportions of the grid, with 0, 0 at the bottom-left corner.
     */
    private var proportionX = 0.0f
    private var proportionY = 0.0f

    private var panelHeightFraction = 0.90f
    private var gridSizeFraction = 0.82f
    private var lineWidthFraction = 0.004f

    private var panelRect = RectF()
    private var gridRect  = RectF()

    private val gridPaint : Paint = Paint().apply { color = 0xFF363636.toInt(); style = Paint.Style.STROKE; isAntiAlias = true }

    private var handleRadiusFraction = 0.050f
    private var handleStrokeFraction = 0.015f

    /**
     * Every handle move it reports is sent to onPointerMoved.
     */
    private val pointerController = PointerConstraint().apply {
        setOnMoved( ::onPointerMoved)
    }

    //----------------------------------------------------------------
    //  constructors
    //
    constructor(context: Context): super(context) {
        initialise( context)
    }

    constructor(context: Context, set: AttributeSet?): super( context, set) {
        initialise( context, set)
    }

    constructor(context: Context, set: AttributeSet?, defStyleAttr: Int) : super( context, set, defStyleAttr) {
        initialise( context, set)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun initialise( context: Context, set: AttributeSet? = null) {
    }

    //----------------------------------------------------------------
    //  handle pointer movement
    //
    private fun onPointerMoved( x : Float, y : Float) {
        with( Interpolator2) {
            // Both values are clamped, so a point outside the grid still reports 0 or 1; y is
            // inverted so the grid top gives 1.
            proportionX = FloatMath.clamp01( gridRect.left.inverseLerp( gridRect.right, x))
            proportionY = FloatMath.clamp01( 1f - gridRect.top.inverseLerp( gridRect.bottom, y))
        }

        onPointerMovedListener?.invoke( proportionX, proportionY)

        invalidate()
    }

    //----------------------------------------------------------------
    //  move the handle to a proportional position in the grid
    //
    private fun positionHandle( pointer : PointerConstraint, sx : Float, sy : Float) {

        // The reverse of onPointerMoved: for a grid with left 100, top 100 and sides of 400, sx
        // 0.25 and sy 0.25 give x 200 and y 400.
        val x = gridRect.left + sx * gridRect.width()
        val y = gridRect.top  + (1f - sy) * gridRect.height()

        pointer.moveTo( x, y)
    }

    //----------------------------------------------------------------
    //  process layout point
    //
    override fun onContentLayout() {

        //----------------------------------------------------------------
        //  layout fundamentals

        // position the panel within the view
        val panelTop = height * (1f - panelHeightFraction)

        panelRect.left   = borderWidth
        panelRect.top    = panelTop
        panelRect.right  = width  - borderWidth
        panelRect.bottom = height - borderWidth

        // layout the grid within the panel - centred at the panel centre
        val gridSize = 0.5f * gridSizeFraction * controlSmallestSide

        // gridSize is half the side, so the grid is a square gridSizeFraction times the smaller
        // side, centred in the panel.
        gridRect.left   = panelRect.centerX() - gridSize
        gridRect.top    = panelRect.centerY() - gridSize
        gridRect.right  = panelRect.centerX() + gridSize
        gridRect.bottom = panelRect.centerY() + gridSize

        // Line width scales with size: a 500 px smaller side gives 2 px lines.
        gridPaint.strokeWidth = lineWidthFraction * controlSmallestSide

        //----------------------------------------------------------------
        //  handle

        val handleRadius = handleRadiusFraction * controlSmallestSide
        val handleStroke = handleStrokeFraction * controlSmallestSide

        // A new handle is built at each layout so its radius and stroke match the current size,
        // and the stored proportions put it at the same relative spot in the resized grid.
        PointerConstraint.DefaultHandle( handleRadius, handleStroke, Color.BLACK, 0xFFada49e.toInt()).also { handle ->
            pointerController.setRectangle( gridRect.left, gridRect.top, gridRect.right, gridRect.bottom)
            positionHandle( pointerController, proportionX, proportionY)
            pointerController.setRenderer( handle)
        }

        invalidate()
    }

    //----------------------------------------------------------------
    //  draw
    //
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        //----------------------------------------------------------------
        //  draw the panel

        canvas.drawRoundRect( panelRect, backgroundCornerRadius, backgroundCornerRadius, insetPaint)

        //----------------------------------------------------------------
        //  draw horizontal lines

        val yInc = gridRect.height() / 10f

        // Nine interior lines each way split the grid into ten cells; these loops do not draw the
        // outer edges.
        for (y in 1 until 10)
            canvas.drawLine( gridRect.left, gridRect.top + y * yInc, gridRect.right, gridRect.top + y * yInc, gridPaint)

        //----------------------------------------------------------------
        //  draw vertical lines

        val xInc = gridRect.width() / 10f

        for (x in 1 until 10)
            canvas.drawLine( gridRect.left + x * xInc, gridRect.top, gridRect.left + x * xInc, gridRect.bottom, gridPaint)

        //----------------------------------------------------------------
        //  draw the handle

        pointerController.draw( canvas)
    }

    //----------------------------------------------------------------
    //  handle touches
    //
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // All touch handling goes to the PointerConstraint; returning true keeps the gesture
        // coming, even when the event is null.
        event?.also { pointerController.onTouchEvent( it) }
        return true
    }

    //----------------------------------------------------------------
    //  public interface
    //
    fun setProportionalPosition( sx : Float, sy : Float) {
        // Values are stored without clamping; layout reuses them to place the handle again after a
        // resize.
        this.proportionX = sx
        this.proportionY = sy

        positionHandle( pointerController, sx, sy)
        invalidate()
    }

    companion object {
    }

}

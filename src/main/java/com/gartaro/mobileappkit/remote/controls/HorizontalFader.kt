/*
 * Draws a horizontal fader: a rounded inset track across the lower part of the control, plus a
 * SliderView that holds the slider value, handles touches and draws the slider. The control passes
 * layout, touch events and colours on to the SliderView and gives it a ThumbPainter, which the
 * SliderView calls to paint the thumb at a point. Value changes from the SliderView go to
 * onFractionChangedListener and cause a redraw. All sizes come from onContentLayout; until it
 * runs, the track rectangle is all zeros.
 */
package com.gartaro.mobileappkit.remote.controls

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import ui.touch.PointerConstraint
import ui.touch.SliderView

//------------------------------------------------------------------------
//
//  HorizontalFader
//
//
class HorizontalFader : Control {

    /**
     * Receives each value that the SliderView reports through its change callback; when null,
     * changes are only redrawn.
     */
    var onFractionChangedListener : ((Float) -> Unit)? = null

    /**
     * Share of the height given to the track in onContentLayout; 0.6 puts the track top at 40% of
     * the height.
     */
    private var fraction = 0.6f

    private var trackBounds = RectF()
    /**
     * Built by the property initialiser, so it already exists when the constructor bodies hand it
     * to the SliderView; as an inner class it can read the control's corner radius.
     */
    private var thumb = ThumbPainter( Color.BLACK, Color.WHITE, Color.WHITE)
    private val controller = SliderView()

    //----------------------------------------------------------------
    //  constructors
    //
    constructor(context: Context): super(context) {
        // Every constructor repeats this wiring before initialise, so the SliderView draws with
        // this thumb and reports changes however the view is created.
        controller.setThumbRenderer( thumb)
        // The lambda's fraction is the SliderView's value, not the field above; it goes straight
        // to the listener, then the view redraws.
        controller.setOnValueChanged { fraction ->
            onFractionChangedListener?.invoke( fraction)
            invalidate()
        }
        initialise( context)
    }

    constructor(context: Context, set: AttributeSet?): super( context, set) {
        controller.setThumbRenderer( thumb)
        controller.setOnValueChanged { fraction ->
            onFractionChangedListener?.invoke( fraction)
            invalidate()
        }
        initialise( context, set)
    }

    constructor(context: Context, set: AttributeSet?, defStyleAttr: Int) : super( context, set, defStyleAttr) {
        controller.setThumbRenderer( thumb)
        controller.setOnValueChanged { fraction ->
            onFractionChangedListener?.invoke( fraction)
            invalidate()
        }
        initialise( context, set)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun initialise( context: Context, set: AttributeSet? = null) {
    }

    //----------------------------------------------------------------
    //  process layout point
    //
    override fun onContentLayout() {

        //----------------------------------------------------------------
        //  layout fundamentals

        val trackHeight = height * (1f - fraction)
        // The track's centre line, halfway between the track top and the bottom: with height 200
        // and fraction 0.6 the track top is 80 and fractionY is 140.
        val fractionY   = height * (1f - 0.5f * fraction)

        trackBounds.left   = borderWidth
        trackBounds.top    = trackHeight
        trackBounds.right  = width  - borderWidth
        trackBounds.bottom = height - borderWidth

        // The slider runs from 12% to 88% of the width along fractionY; the other arguments are
        // the height scaled by 0.21, 0.06 and 0.12.
        controller.setLayout( width * 0.12f, width * (1f - 0.12f), fractionY, height * 0.21f, height * 0.06f, height * 0.12f)

        // Thumb sizes scale with the smaller side: a 100 px side gives a thumb 60 wide and 30
        // tall, drawn with 4 px lines.
        val wideSize = 0.6f * controlSmallestSide
        val longSize = 0.3f * controlSmallestSide
        val lineSize = 0.04f * controlSmallestSide

        thumb.setSizes( wideSize, longSize, lineSize)
    }

    //----------------------------------------------------------------
    //  draw
    //
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        //----------------------------------------------------------------
        //  draw the fader ( on top of track)

        canvas.drawRoundRect( trackBounds, backgroundCornerRadius, backgroundCornerRadius, insetPaint)
        // Drawn after the track so the slider and thumb sit on top of it.
        controller.onDraw( canvas)
    }

    //----------------------------------------------------------------
    //  touch input
    //
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A null event is ignored but still reported as handled; returning true keeps the rest of
        // the gesture coming to this view.
        event?.also {
            controller.onTouchEvent( it)
            invalidate()
        }

        return true
    }

    //----------------------------------------------------------------
    //  set colours
    //
    fun setColours( trackColour : Int? = null, aboveColour : Int? = null, belowColour : Int? = null, fillColour : Int? = null, strokeColour : Int? = null, lineColour : Int? = null) {
        // The first three colours go to the SliderView as given; for the thumb, a null leaves that
        // colour unchanged.
        controller.setColors( trackColour, aboveColour, belowColour)
        thumb.setColours( fillColour, strokeColour, lineColour)
        invalidate()
    }

    //----------------------------------------------------------------
    //  set the fractional position [0..1]
    //
    fun setProportion( proportion : Float) {
        // The value goes to the SliderView as given, with no range check here.
        controller.setProgress( proportion, false)
        invalidate()
    }

    //----------------------------------------------------------------
    //  finalise
    //
    companion object {
    }

    //----------------------------------------------------------------
    // thumb

    inner class ThumbPainter ( fillColour : Int, strokeColour : Int, lineColour : Int): PointerConstraint.Renderer {

        /**
         * Reused on every draw rather than allocated per frame.
         */
        private val thumbRect = RectF()

        private val fillPaint   : Paint = Paint().apply { color = fillColour;   style = Paint.Style.FILL;   }
        private val strokePaint : Paint = Paint().apply { color = strokeColour; style = Paint.Style.STROKE; isAntiAlias = true }
        private val linePaint   : Paint = Paint().apply { color = lineColour;   style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND; isAntiAlias = true }

        private var halfWidth      = 0f
        private var halfHeight     = 0f
        private var stemHalfLength = 0f

        //----------------------------------------------------------------
        //  draw
        //
        override fun draw( canvas: Canvas, x: Float, y: Float) {

            // A rectangle centred on the point the SliderView supplies.
            thumbRect.left   = x - halfWidth
            thumbRect.top    = y - halfHeight
            thumbRect.right  = x + halfWidth
            thumbRect.bottom = y + halfHeight

            // Fill first, then stroke, so the outline stays visible over the fill; both use the
            // control's corner radius.
            canvas.drawRoundRect( thumbRect, backgroundCornerRadius, backgroundCornerRadius, fillPaint)
            canvas.drawRoundRect( thumbRect, backgroundCornerRadius, backgroundCornerRadius, strokePaint)

            // A vertical line through the centre, half as long as the thumb is tall.
            canvas.drawLine( x, y - stemHalfLength, x, y + stemHalfLength, linePaint)
        }

        fun setColours( fillColour : Int?, strokeColour : Int?, lineColour : Int?) {
            // A null argument keeps the current colour.
            fillColour?.also {   fillPaint.color   = it }
            strokeColour?.also { strokePaint.color = it }
            lineColour?.also {   linePaint.color   = it }
        }

        fun setSizes( width : Float, height : Float, lineWidth : Float) {

            // The stem's half length is a quarter of the height, so the line covers the middle
            // half: a 30 px tall thumb gets a 15 px line.
            halfWidth      = 0.5f  * width
            halfHeight     = 0.5f  * height
            stemHalfLength = 0.25f * height

            strokePaint.strokeWidth = lineWidth
            linePaint.strokeWidth = lineWidth
        }
    }

}

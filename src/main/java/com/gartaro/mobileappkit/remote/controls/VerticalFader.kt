package com.gartaro.mobileappkit.remote.controls

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import touch.EffectSettingsPresenter
import ui.touch.PointerConstraint

/**
 * A vertical fader control.
 */
class VerticalFader : Control
{

    // Only read in onContentLayout, where it sets the top of the track: 0.86 leaves the top 14% of
    // the height empty.
    private var fraction: Float = 0.86f
    private var trackBounds = RectF()
    // Property initialisers run before any constructor body, so this painter already exists when
    // the constructors hand it to thumbController.
    private var painter = FaderPainter( Color.BLACK, Color.WHITE, Color.WHITE )
    private val thumbController: EffectSettingsPresenter = EffectSettingsPresenter()

    // Called through FractionForwarder each time thumbController reports a fraction. When null,
    // changes are only redrawn, not reported.
    var onFractionChangedListener: ((f: Float) -> Unit)? = null

    // CONSTRUCTORS
    constructor( context: Context, attrs: AttributeSet?, defStyleAttr: Int ) : super( context, attrs, defStyleAttr )
    {
        // All three constructors repeat these two calls. A constructor that skipped them would
        // leave the thumb with no renderer and its fraction changes unreported.
        thumbController.setPainter( painter )
        thumbController.setFractionListener( FractionForwarder(this) )
        initialise( context, attrs )
    }

    constructor( context: Context, attrs: AttributeSet? ) : super( context, attrs )
    {
        thumbController.setPainter( painter )
        thumbController.setFractionListener( FractionForwarder(this) )
        initialise( context, attrs )
    }

    constructor( context: Context ) : super( context )
    {
        thumbController.setPainter( painter )
        thumbController.setFractionListener( FractionForwarder(this) )
        initialise( context, null )
    }

    private fun initialise( context: Context, attrs: AttributeSet? )
    {
    }

    /**
     * Specify the colours of the fader
     * @param fillColour - The colour to fill the base of the fader. Leave null to leave unchanged.
     * @param strokeColour - The colour to stroke the outline of the fader. Leave null to leave unchanged.
     * @param lineColour - The colour to draw the line in the centre of the fader. Leave null to leave unchanged.
     * @param painterFillColour - The colour to fill the thumb. Leave null to leave unchanged.
     * @param painterStrokeColour - The colour to stroke the thumb. Leave null to leave unchanged.
     * @param painterLineColour - The colour to draw the line in the centre of the thumb. Leave null to leave unchanged.
     */
    fun setColours( fillColour: Int? = null, strokeColour: Int? = null, lineColour: Int? = null,
                    painterFillColour:Int? = null, painterStrokeColour:Int? = null, painterLineColour:Int? = null )
    {
        thumbController.setColours( fillColour, strokeColour, lineColour )
        painter.setPaintColours( painterFillColour, painterStrokeColour, painterLineColour )
        invalidate()
    }

    override fun onContentLayout()
    {
        // The track runs from here to the bottom border. For example, a height of 500 with
        // fraction 0.86 puts the top at 70.
        val fill = height * ( 1.0f - fraction )
        trackBounds.left = borderWidth
        trackBounds.top = fill
        trackBounds.right = width - borderWidth
        trackBounds.bottom = height - borderWidth

        // Every value scales with the current size, so it is recomputed on each layout. For
        // example, height 400 and width 100 give 100, 352, 21, 6 and 12.
        thumbController.setGeometry(
            controlCenterX, height * 0.25f, height * 0.88f, width * 0.21f, width *
                    0.06f, width * 0.12f )

        painter.setSizes(controlSmallestSide * 0.3f, controlSmallestSide * 0.6f, controlSmallestSide * 0.04f)
    }

    override fun onDraw( canvas: Canvas )
    {
        super.onDraw( canvas )

        // The track is drawn before the thumb so the thumb paints over it.
        canvas.drawRoundRect( trackBounds, backgroundCornerRadius, backgroundCornerRadius, insetPaint )
        thumbController.draw( canvas )
    }

    // Returns true even for a null event, so this view keeps receiving the rest of each gesture.
    // Every event is followed by a redraw.
    override fun onTouchEvent( event: MotionEvent? ): Boolean
    {
        if( event != null )
        {
            thumbController.onTouchEvent( event )
            invalidate()
        }
        return true
    }


    /**
     * Set the current proportion displayed by this fader.
     */
    fun setProportion( p: Float )
    {
        // Does not call onFractionChangedListener itself. Any notification comes only through
        // thumbController.
        thumbController.setFraction( p, false )
        invalidate()
    }

    /**
     * The renderer for the thumb component of the fader.
     */
    inner class FaderPainter( fillColour: Int, strokeColour: Int, lineColour: Int )
        : PointerConstraint.Renderer
    {
        private val fillPaint: Paint = Paint().apply {
            color = fillColour
            style = Paint.Style.FILL
        }
        private val strokePaint: Paint = Paint().apply {
            color = strokeColour
            style = Paint.Style.STROKE
            isAntiAlias = true
        }
        private val linePaint: Paint = Paint().apply {
            color = lineColour
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
        }
        private var halfThumbWidth = 0f
        private var halfThumbHeight = 0f
        private var lineHalfLength = 0f
        private val thumbBounds = RectF()


        override fun draw( canvas: Canvas, centreX: Float, centreY: Float )
        {
            // The thumb is centred on the point thumbController passes in.
            thumbBounds.left = centreX - halfThumbWidth
            thumbBounds.top = centreY - halfThumbHeight
            thumbBounds.right = centreX + halfThumbWidth
            thumbBounds.bottom = centreY + halfThumbHeight
            // Fill first, then the outline, then the centre line, so each one is drawn over the
            // previous.
            canvas.drawRoundRect(
                thumbBounds, backgroundCornerRadius, backgroundCornerRadius,
                this.fillPaint
            )
            canvas.drawRoundRect(
                thumbBounds, backgroundCornerRadius, backgroundCornerRadius,
                this.strokePaint
            )
            canvas.drawLine(
                centreX - lineHalfLength, centreY, centreX + lineHalfLength,
                centreY, this.linePaint
            )
        }

        /**
         * Set the colours to be used for rendering the thumb control
         * @param fillColour - The colour to use for filling the thumb background.
         * @param strokeColour - The colour to use for the border of the thumb control.
         * @param lineColour - The colour to use for drawing the line in the middle of the thumb control.
         */
        fun setPaintColours( fillColour:Int?, strokeColour:Int?, lineColour:Int? )
        {
            // A null argument leaves that paint's colour as it was.
            fillColour?.let { color -> fillPaint.color = color }
            strokeColour?.let { color -> strokePaint.color = color }
            lineColour?.let { color -> linePaint.color = color }
        }

        /**
         * Set the dimensions for rendering the thumb control
         * @param width - The width of the thumb control
         * @param height - The height of the thumb control
         * @param lineWidth - The line width for drawing the borders and line
         */
        fun setSizes( width: Float, height: Float, lineWidth: Float )
        {
            this.halfThumbWidth = width * 0.5f
            this.halfThumbHeight = height * 0.5f
            this.lineHalfLength = width * 0.25f
            // The outline and the centre line share one stroke width.
            strokePaint.strokeWidth = lineWidth
            linePaint.strokeWidth = lineWidth
        }
    }

    /** Internal class to forward fraction updates to a client listener */
    internal class FractionForwarder(private val fader: VerticalFader): Function1<Float, Unit>
    {
        fun notifyFraction( f: Float )
        {
            this.fader.onFractionChangedListener?.invoke( f )
            // Redraws after every reported change, including changes from touch, so the thumb
            // shows the new position.
            fader.invalidate()
        }

        override fun invoke( p1: Float )
        {
            notifyFraction( p1 )
        }
    }

    companion object
}

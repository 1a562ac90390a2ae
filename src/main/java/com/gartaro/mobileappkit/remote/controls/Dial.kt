package com.gartaro.mobileappkit.remote.controls

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.annotation.ColorInt
import app.ui.util.FloatMath
import kotlin.math.cos
import kotlin.math.sin
import ui.touch.RotaryDial

/**
 * Rotary dial control for the mobile remote.
 *
 * Extends [Control] with a rotary dial, providing:
 * - Drawing a 270° progress arc for the current [proportion]
 * - Drawing an inset circle, a centre circle and a pointer arm with a halo
 * - Using a touch tracker to dispatch dial changes via [onFractionChangedListener].
 *
 * @see [Control]
 * @see [RotaryDial]
 */
class Dial : Control {

    companion object

    // ----- Theme -----

    /** Radius of the inset circle, relative to the control */
    private var insetCircleDiameterFraction = 0.38F

    /** Progress-arc fraction */
    private var progressArcDiameterFraction = 0.3515F
    private var progressArcStrokeWidthFraction = 0.019F

    /** Centre circle */
    private var centerCircleDiameterFraction = 0.247F
    private var centerCircleStrokeWidthFraction = 0.057F

    /** Dial "arm" from which the progress fraction is indicated */
    private var armLengthFraction = 0.152F
    private var armLengthFraction2 = 0.266F

    /** Width of the halo drawn under the dial arm, relative to the control */
    private var armWidth = 0.076F

    /** Thickness of the stroke of the line representing the value proportion */
    private var valuePointerStrokeWidth = 0.057F

    /**
     * Dial value as a fraction of the 270° progress arc.
     */
    var proportion = 0.0F
        set(newValue) {
            // There is no clamping. 1.0 sweeps the full 270°, and values outside 0..1 draw a
            // shorter or longer arc.
            field = newValue
            invalidate()
        }

    /**
     * Centre of the dial.
     *
     * Horizontally this is [controlCenterX]; vertically the dial is lowered when the control
     * has text.
     */
    private var centerX = 0.0f
    private var centerY = 0.0f

    /** Rectangle for the progress arc, set in [onContentLayout] as a proportion of the control */
    private val progressArcBounds = RectF()

    // ----- Paints -----

    /** Paint for the arc */
    private val progressArcPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }

    /** Paint for the centre circle */
    private val insetDotPaint = Paint().apply {
        // Transparent until setColours supplies an insetColour, so the centre ring is invisible by
        // default.
        color = Color.TRANSPARENT
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    /** Painting of the dial "arm" */
    private val valuePointerPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }

    /** Callback for forwarding proportion changes */
    var onFractionChangedListener: ((Float) -> Unit)? = null

    /**
     * Touch tracking that turns drags around the dial centre into a proportion.
     *
     * @see [RotaryDial]
     */
    private val touchTracker = RotaryDial().apply {
        // This runs only for touch input. Setting proportion directly never calls the listener.
        setOnValueChanged { value ->
            proportion = value
            invalidate()
            onFractionChangedListener?.invoke(value)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialise(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialise(context, attrs)
    }

    constructor(context: Context) : super(context) {
        initialise(context)
    }

    /** Nothing to set up beyond the property initialisers. */
    private fun initialise(context: Context, attrs: AttributeSet? = null) {}

    /**
     * Runs after every size or text change, so the centre, strokes and touch centre always match
     * the current text state. With a 200 px tall control showing text, centerY = 0.56 × 200 = 112.
     */
    override fun onContentLayout() {
        centerX = controlCenterX
        // Lower the dial to leave room for the text
        centerY = (if (hasText()) 0.56F else 0.5F) * height

        // Update progress arc bounds around the centre
        val arcRadius = progressArcDiameterFraction * controlSmallestSide
        progressArcBounds.left = centerX - arcRadius
        progressArcBounds.top = centerY - arcRadius
        progressArcBounds.right = centerX + arcRadius
        progressArcBounds.bottom = centerY + arcRadius

        // Update arc and indicator strokes
        progressArcPaint.strokeWidth = progressArcStrokeWidthFraction * controlSmallestSide
        insetDotPaint.strokeWidth = centerCircleStrokeWidthFraction * controlSmallestSide
        valuePointerPaint.strokeWidth = valuePointerStrokeWidth * controlSmallestSide

        // Touch tracker must match dial geometry
        touchTracker.setCenter(centerX, centerY)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Maps the proportion onto the 270° sweep. For example, 0.5 gives 135°.
        val angle = proportion * 270.0f

        // Draw the control inset colour
        canvas.drawCircle(
            centerX,
            centerY,
            insetCircleDiameterFraction * controlSmallestSide,
            insetPaint,
        )

        // Draw the main progress arc
        canvas.drawArc(
            progressArcBounds,
            135.0f,
            angle,
            false,
            progressArcPaint,
        )

        // Draw the centre circle
        canvas.drawCircle(
            centerX,
            centerY,
            centerCircleDiameterFraction * controlSmallestSide,
            insetDotPaint,
        )

        val radians = FloatMath.normalizeAngle(angle + 45.0f).toDouble()

        // Determine and draw a line for the pointer
        val rayInner = armLengthFraction * controlSmallestSide
        val rayOuter = armLengthFraction2 * controlSmallestSide
        // x = cx − r·sinθ and y = cy + r·cosθ, so θ = 0 points straight down and a growing θ turns
        // the arm clockwise on screen.
        val rayStartX = centerX - sin(radians).toFloat() * rayInner
        val rayStartY = rayInner * cos(radians).toFloat() + centerY
        val rayEndX = centerX - sin(radians).toFloat() * rayOuter
        val rayEndY = rayOuter * cos(radians).toFloat() + centerY

        // Add a "halo" stroke in the inset colour, wider than the arm laid over it
        insetPaint.strokeWidth = armWidth * controlSmallestSide
        canvas.drawLine(rayStartX, rayStartY, rayEndX, rayEndY, insetPaint)

        // Draw the pointer line over the halo
        canvas.drawLine(rayStartX, rayStartY, rayEndX, rayEndY, valuePointerPaint)
    }
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Delegate event handling to the touch tracker
        event?.let { touchTracker.onTouchEvent(it) }
        // Always returning true keeps the move and up events coming after the down event.
        return true
    }

    fun setColours(
        @ColorInt arcColour: Int? = null,
        @ColorInt insetColour:  Int? = null,
        @ColorInt indicatorColour:  Int? = null,
    )
    {
        // A null argument leaves that paint's colour unchanged.
        arcColour?.let { progressArcPaint.color = arcColour }
        insetColour?.let { insetDotPaint.color = insetColour }
        indicatorColour?.let { valuePointerPaint.color = indicatorColour }
        invalidate()
    }
}

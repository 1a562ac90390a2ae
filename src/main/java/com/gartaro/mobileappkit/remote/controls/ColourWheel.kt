/*
 * Draws a hue and saturation wheel image with a ring around it and a draggable handle, and turns
 * the handle's position into a full-brightness ARGB colour. onSizeResolved fixes the centre.
 * onContentLayout then sizes the wheel, ring and handle from it and constrains the handle to the
 * wheel circle. PointerConstraint reports drags to onPointerMoved. Hue is measured clockwise from
 * the top, and saturation is the distance from the centre divided by the wheel radius. setColour
 * works the other way and places the handle from a colour.
 */
package com.gartaro.mobileappkit.remote.controls

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import com.gartaro.arcolis.R
import support.ColourUtils
import ui.touch.PointerConstraint
import app.ui.util.FloatMath
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class ColourWheel : Control {
    var onColourChangedListener: ((Int) -> Unit)? = null
    /**
     * The centre sits at 54% of the height rather than the middle; the radius and stroke fractions
     * below are fractions of controlSmallestSide.
     */
    private var centreYFraction = 0.54f
    private var wheelRadiusFraction = 0.378f
    private var ringRadiusFraction = 0.4f
    private var ringStrokeFraction = 0.05f
    private var centreX = 0.0f
    private var centreY = 0.0f
    private var wheelRadius = 0.0f
    private var wheelDrawable : Drawable? = null
    private var ringRadius = 0.0f
    private val ringPaint = Paint().apply {
        color = 0xff000000.toInt()
        style = Paint.Style.STROKE
        isAntiAlias = true
    }
    private var thumbRadiusFraction = 0.05f
    private var thumbStrokeFraction = 0.015f
    private val picker = PointerConstraint().apply {
        setOnMoved { x, y -> onPointerMoved(x, y) }
    }
    /**
     * Starts at pure red, which maps to the top edge of the wheel.
     */
    var colourARGB = 0xffff0000.toInt()
        private set

    override fun onContentLayout() {
        // Uses the centreX and centreY set in onSizeResolved for the drawable bounds and the
        // picker circle.
        wheelRadius = controlSmallestSide * wheelRadiusFraction
        ringRadius = controlSmallestSide * ringRadiusFraction
        ringPaint.strokeWidth = controlSmallestSide * ringStrokeFraction

        wheelDrawable?.apply {
            val left = centreX - wheelRadius
            val top = centreY - wheelRadius
            val right = centreX + wheelRadius
            val bottom = centreY + wheelRadius
            setBounds(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
        }

        // The handle is sized from width, not from controlSmallestSide as the wheel is; a new
        // handle is built on each layout, filled with the current colour.
        pickerStyle = PointerConstraint.DefaultHandle(width * thumbRadiusFraction,
                                                 width * thumbStrokeFraction,
                                                 colourARGB,
                                                 Color.WHITE)
        picker.setCircle(centreX, centreY, wheelRadius)
        picker.renderer = pickerStyle
        updatePickerPosition()
    }

    override fun onSizeResolved(width: Int, height: Int) {
        centreX = controlCenterX
        centreY = centreYFraction * height
    }

    private var pickerStyle: PointerConstraint.DefaultHandle? = null

    private fun hueSatToPoint(hue: Float, saturation: Float) : PointF {
        // Hue 0 points up and grows clockwise: hue 90, saturation 0.5 and wheelRadius 100 give
        // (50, 0), to the right of the centre; saturation is clamped so the point stays on the
        // wheel.
        val radius = saturation.coerceIn(0.0f, 1.0f) * wheelRadius
        val angleRad = hue * (Math.PI / 180.0).toFloat()
        return PointF(sin(angleRad) * radius, -radius * cos(angleRad))
    }

    private fun colourToPoint(colour: Int) : PointF {
        val hsv = FloatArray(3)
        Color.colorToHSV(colour, hsv)
        // Value (brightness) is dropped, so colours with the same hue and saturation share one
        // point.
        return hueSatToPoint(hsv[0], hsv[1])
    }

    private fun pointToHueSat(x: Float,
                              y: Float,
                              radiusSquared: Float = FloatMath.square(x) + FloatMath.square(y),
                              hueSatOut: FloatArray) {
        // Saturation is not clamped here, unlike in hueSatToPoint.
        hueSatOut[1] = sqrt(radiusSquared) / wheelRadius
        // atan2(x, -y) measures clockwise from straight up, matching hueSatToPoint; wrap folds
        // negative angles into 0 to 360, so a point left of centre gives -90, which becomes 270.
        hueSatOut[0] = FloatMath.wrap(atan2(x, -y) * (180.0 / Math.PI).toFloat(), 360.0f)
    }

    private fun onPointerMoved(x: Float, y: Float) {
        val relX = x - centreX
        val relY = y - centreY
        // Value stays at 1, so every picked colour is fully bright; a pointer at the top edge
        // gives hue 0 and saturation 1, which is pure red.
        val hsv = floatArrayOf(0.0f, 1.0f, 1.0f)
        pointToHueSat(relX, relY, hueSatOut = hsv)
        colourARGB = Color.HSVToColor(hsv)
        pickerStyle?.setColours(fillColour = colourARGB)

        // Fired from drags only; setColour does not call it directly.
        onColourChangedListener?.invoke(colourARGB)

        invalidate()
    }

    private fun updatePickerPosition() {
        val colourPos = colourToPoint(colourARGB)
        picker.moveTo(centreX + colourPos.x, centreY + colourPos.y)
        pickerStyle?.setColours(fillColour = colourARGB)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        wheelDrawable?.apply {
            draw(canvas)
        }
        canvas.drawCircle(centreX, centreY, ringRadius, ringPaint)
        picker.draw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.apply {
            picker.onTouchEvent(event)
        }

        // Returns true for every event, even null, so the view keeps receiving the rest of the
        // gesture.
        return true
    }

    fun setColour(colour: Int) {
        // The colour is stored after ColourUtils.normalise, and the handle is then moved to match
        // it.
        colourARGB = ColourUtils.normalise(colour)
        updatePickerPosition()
        invalidate()
    }

    constructor(context: Context, set: AttributeSet?, i: Int) : super(context, set, i) {
        initialise(context, set)
    }

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        initialise(context, set)
    }

    constructor(context: Context) : super(context) {
        initialise(context)
    }

    private fun initialise(context: Context, set: AttributeSet? = null) {
        // Only loads the drawable; its bounds are set later in onContentLayout.
        wheelDrawable = ContextCompat.getDrawable(context, R.drawable.colour_wheel)
    }
}

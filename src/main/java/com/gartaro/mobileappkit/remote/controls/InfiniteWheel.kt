/*
 * Draws an endless rotary wheel: concentric circles with an icon that turns with an accumulated
 * angle, driven by drags around the centre. Touch down records the finger's angle about the
 * centre. Each move applies the difference to angle, tells both listeners and redraws, and any
 * other action ends the drag. The angle is never bounded, so turning goes on without a stop.
 * Layout sets the centre and the icon bounds, which both drawing and touch use.
 */
package com.gartaro.mobileappkit.remote.controls

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import app.ui.util.FloatMath
import kotlin.math.atan2
import com.gartaro.arcolis.R

//------------------------------------------------------------------------
//
//  InfiniteWheel
//
//
class InfiniteWheel : Control {

    /**
     * Both listeners get the new angle and the change just applied to it: this one in radians, the
     * other converted by FloatMath.radiansToFraction.
     */
    var onAngleRadiansChangedListener : ((Float, Float) -> Unit)? = null
    var onAngleFractionChangedListener : ((Float, Float) -> Unit)? = null

    private val ringPaint = Paint().apply { color = Color.BLACK; style = Paint.Style.FILL; isAntiAlias = false }
    private val dotPaint  = Paint().apply { color = Color.BLACK; style = Paint.Style.FILL; isAntiAlias = false }

    /**
     * Loaded from resources in initialise; every use checks for null.
     */
    private var icon : Drawable? = null

    private var outerRadiusFraction = 0.38f
    private var iconRadiusFraction  = 0.323f
    private var innerRadiusFraction = 0.304f
    private var hubRadiusFraction   = 0.095f

    private var centerX = 0f
    private var centerY = 0f

    /**
     * Accumulated rotation in radians, not wrapped, so several turns add up.
     */
    private var angle      = 0f
    /**
     * Finger angle from the previous touch event; null when no drag is in progress.
     */
    private var lastAngle  : Float? = null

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

        // icon

        icon = ContextCompat.getDrawable( context, R.drawable.infinite_wheel_icon)
    }

    //----------------------------------------------------------------
    //  process layout point
    //
    override fun onContentLayout() {

        //----------------------------------------------------------------
        //  layout fundamentals

        centerX = controlCenterX

        // lower the centre if there is text to show
        centerY = (if (hasText()) 0.56f else 0.5f) * height

        //----------------------------------------------------------------
        //  icon image

        val iconRadius = iconRadiusFraction * controlSmallestSide

        // A square of side twice iconRadius around the centre, so rotating the canvas about the
        // centre spins the icon in place.
        icon?.setBounds( (centerX - iconRadius).toInt(), (centerY - iconRadius).toInt(), (centerX + iconRadius).toInt(), (centerY + iconRadius).toInt())
    }

    //----------------------------------------------------------------
    //  draw
    //
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        //----------------------------------------------------------------
        //  draw the wheel

        // outer ring
        canvas.drawCircle( centerX, centerY, outerRadiusFraction * controlSmallestSide, insetPaint)

        // inner ring
        canvas.drawCircle( centerX, centerY, innerRadiusFraction * controlSmallestSide, ringPaint)

        // hub
        canvas.drawCircle( centerX, centerY,   hubRadiusFraction * controlSmallestSide, dotPaint)

        //----------------------------------------------------------------
        //  sweep icon ( angle plus a quarter turn of pi, in degrees)

        canvas.save()
        // Canvas rotation is clockwise and in degrees; the save and restore around it keep the
        // rotation to the icon.
        canvas.rotate( (angle + 0.7853982f) * 57.295776f, centerX, centerY)

        icon?.draw( canvas)

        canvas.restore()
    }

    //----------------------------------------------------------------
    //  touch input
    //
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.also {

            val offsetX = it.x - centerX
            // Y is flipped so atan2 gives the usual counterclockwise angle, with up as positive.
            val offsetY = centerY - it.y

            val toAngle = FloatMath.wrapAngle( atan2( offsetY, offsetX))

            // action keeps the pointer index bits, so a second finger going down or up falls into
            // else and ends the drag until the next move sets lastAngle again.
            when (it.action) {

                MotionEvent.ACTION_DOWN -> lastAngle = toAngle

                MotionEvent.ACTION_MOVE -> {

                    // A move without a preceding down only records lastAngle.
                    lastAngle?.also { fromAngle ->

                        val deltaAngle = FloatMath.angleDelta( fromAngle, toAngle)

                        // Subtracting turns the counterclockwise touch angle into the clockwise
                        // canvas rotation, so the icon follows the finger.
                        angle -= deltaAngle

                        // The radians listener gets the wrapped angle, while the fraction listener
                        // gets the unwrapped one converted; both deltas equal the change applied
                        // to angle.
                        onAngleRadiansChangedListener?.invoke( FloatMath.wrapAngle( angle), -deltaAngle)
                        onAngleFractionChangedListener?.invoke( FloatMath.radiansToFraction( angle), -FloatMath.radiansToFraction( deltaAngle))

                        invalidate()
                    }

                    lastAngle = toAngle
                }

                else -> lastAngle = null
            }
        }

        return true
    }

    //----------------------------------------------------------------
    //  set the wheel angle ( radians)
    //
    fun setAngle( angle : Float) {
        // Neither listener is called here, and the value is stored without wrapping.
        this.angle = angle
        invalidate()
    }

    //----------------------------------------------------------------
    //  set the wheel angle ( fraction [0..1])
    //
    fun setAngleProportion( proportion : Float) = setAngle( proportion * 6.2831855f)

    //----------------------------------------------------------------
    //  finalise
    //
    companion object {
    }

}

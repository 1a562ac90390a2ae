/*
 * Draws a bordered control that switches between an off and an on colour set for its border,
 * image, text and an optional indicator dot. Touches go to a ButtonTouchController, which owns the
 * pressed state. Whenever the controller reports a state change, the colours are reapplied and
 * onStateChangedListener is told, and a click from the controller fires callOnClick. The border
 * colour is set only internally through the parent's setBorderProperties, while the public
 * override turns away outside colours. Any colour change through setColours forces the button off,
 * so the colours shown and the controller state stay in step.
 */
package com.gartaro.mobileappkit.remote.controls

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.Toast
import ui.touch.ButtonTouchController
import util.getColorOrNull

open class Button : Control {
    /**
     * Receives the new on/off state after the colours have already been refreshed for it.
     */
    var onStateChangedListener: ((Boolean) -> Unit)? = null

    // Border colours for On and Off states
    private var offBorderColour = 0xff5f5852.toInt()
    private var onBorderColour = 0xffffffff.toInt()
    /**
     * Delegates to the controller, so the mode is stored there; it starts as MOMENTARY, as passed
     * when the controller is built.
     */
    var mode : ButtonTouchController.ButtonMode get() { return toggleController.mode }
            set(value) { toggleController.mode = value }

    /**
     * Null image colours are allowed and are passed straight to imageColour; setColours cannot
     * reset them to null, only setImageColours can.
     */
    private var offImageColour : Int? = null
    private var onImageColour : Int? = null

    // Text colours for On and Off states
    private var offTextColour = 0xff5f5852.toInt()
    private var onTextColour = 0xffffffff.toInt()

    // An optional indicator dot, with colours for On and Off states
    var indicatorDotEnabled = false
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Inset and radius are fractions of controlSmallestSide; the inset is measured from the bottom
     * right corner to the centre of the dot.
     */
    private var indicatorDotInset = 0.14f
    private var indicatorDotRadius = 0.04f
    private var offIndicatorColour = 0xff5f5852.toInt()
    private var onIndicatorColour = 0xffffffff.toInt()
    /**
     * Built during property initialisation, before the init block and the constructor bodies, so
     * isOn can already be read when initialise calls refreshColours.
     */
    private val toggleController = ButtonTouchController(
            this,
            ButtonTouchController.ButtonMode.MOMENTARY,
            { state ->
                refreshColours()
                onStateChangedListener?.invoke(state)
            },
            { callOnClick() })
    private var indicatorPaint : Paint? = null

    init {
        // Only the style and anti-aliasing are set here; the colour is filled in by
        // refreshColours.
        indicatorPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
        }
    }

    constructor(context: Context) : super(context) {
        initialise(context)
    }

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        initialise(context, set)
    }

    constructor(context: Context, set: AttributeSet?, i: Int) : super(context, set, i) {
        initialise(context, set)
    }

    /**
     * Picks the whole on or off set from the controller state. The border goes through super so
     * that this class's own override, which rejects colours, is bypassed; fraction and mode are
     * passed as null.
     */
    private fun refreshColours() {
        if(isOn) {
            super.setBorderProperties(onBorderColour, null, null)
            imageColour = onImageColour
            textColour = onTextColour
            indicatorPaint?.apply {
                color = onIndicatorColour
            }
        } else {
            super.setBorderProperties(offBorderColour, null, null)
            imageColour = offImageColour
            textColour = offTextColour
            indicatorPaint?.apply {
                color = offIndicatorColour
            }
        }

        // Redraws so the new colours show even when only the state changed.
        invalidate()
    }

    private fun initialise(context: Context, set: AttributeSet? = null) {
        // Show button with border, setting default background colour
        super.setBorderProperties(0, 0.06f, BorderMode.FULL)
        backgroundColour = 0xff211e1c.toInt()
        refreshColours()
    }

    val isOn: Boolean
        get() {
            // No separate state is kept in this class, so the value cannot drift from the
            // controller.
            return toggleController.isPressed
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // If enabled, draw the indicator dot in the bottom right
        if(indicatorDotEnabled) {
            indicatorPaint?.let {
                canvas.drawCircle(
                        canvas.width - indicatorDotInset * controlSmallestSide,
                        canvas.height - indicatorDotInset * controlSmallestSide,
                        indicatorDotRadius * controlSmallestSide,
                        it)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // All touch handling comes from the controller, including the return value that decides
        // whether the event is consumed.
        return toggleController.onTouchEvent(event)
    }

    override fun setBorderProperties(borderColour: Int?, borderFraction: Float?, borderMode: BorderMode?) {
        // A non-null colour is refused with a toast and nothing is applied, not even the fraction
        // or mode passed with it; only calls with a null colour reach the parent.
        if(borderColour != null) {
            Toast.makeText(context, "Do not set the border colour of a button", Toast.LENGTH_LONG).show()
        } else {
            super.setBorderProperties(borderColour, borderFraction, borderMode)
        }
    }

    /**
     * Each specific resource defaults to the general off or on resource, so passing only
     * offColourRes and onColourRes colours every part; the resolved values then go through
     * setColours.
     */
    open fun setColourResources(context: Context,
                          offColourRes: Int? = null,
                          onColourRes: Int? = null,
                          offImageColourRes: Int? = offColourRes,
                          onImageColourRes: Int? = onColourRes,
                          offTextColourRes: Int? = offColourRes,
                          onTextColourRes : Int? = onColourRes,
                          offBorderColourRes: Int? = offColourRes,
                          onBorderColourRes : Int? = onColourRes,
                          offIndicatorColourRes : Int? = offColourRes,
                          onIndicatorColourRes : Int? = onColourRes) {
        setColours(
                offImageColour = context.getColorOrNull(offImageColourRes),
                onImageColour = context.getColorOrNull(onImageColourRes),
                offTextColour = context.getColorOrNull(offTextColourRes),
                onTextColour = context.getColorOrNull(onTextColourRes),
                offBorderColour = context.getColorOrNull(offBorderColourRes),
                onBorderColour = context.getColorOrNull(onBorderColourRes),
                offIndicatorColour = context.getColorOrNull(offIndicatorColourRes),
                onIndicatorColour = context.getColorOrNull(onIndicatorColourRes)
        )
    }

    open fun setColours(offImageColour: Int? = null,
                   onImageColour: Int? = null,
                   offTextColour: Int? = null,
                   onTextColour: Int? = null,
                   offBorderColour: Int? = null,
                   onBorderColour: Int? = null,
                   offIndicatorColour: Int? = null,
                   onIndicatorColour: Int? = null) {
        // A null argument keeps the current colour, so callers can change one part without
        // touching the rest.
        this.offImageColour = offImageColour ?: this.offImageColour
        this.onImageColour = onImageColour ?: this.onImageColour
        this.offTextColour = offTextColour ?: this.offTextColour
        this.onTextColour = onTextColour ?: this.onTextColour
        this.offBorderColour = offBorderColour ?: this.offBorderColour
        this.onBorderColour = onBorderColour ?: this.onBorderColour
        this.offIndicatorColour = offIndicatorColour ?: this.offIndicatorColour
        this.onIndicatorColour = onIndicatorColour ?: this.onIndicatorColour

        // Whenever the colours change, turn the button off
        setOn(false)
    }

    open fun setImageColours(offImageColour: Int?, onImageColour: Int?) {
        // Unlike setColours, nulls are stored as given and the on/off state is kept.
        this.offImageColour = offImageColour
        this.onImageColour = onImageColour
        refreshColours()
    }

    fun setOn(value: Boolean) {
        // The controller is updated first, so isOn already gives the new value when refreshColours
        // chooses the colours.
        toggleController.setOn(value)
        refreshColours()
    }
}

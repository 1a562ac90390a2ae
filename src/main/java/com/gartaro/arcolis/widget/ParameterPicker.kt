/*
 * Shows progressPercent as text, adding a percent sign when isPercentage is set, centred
 * horizontally with its baseline one text size below the top. Each finger lift toggles a
 * SliderPopup above the view. Slider moves go to setValue, which stores the value, passes it to
 * onMoveFunction and redraws. The opening and closing callbacks fire around showing and dismissing
 * the popup. The text size comes from a dimension resource that updateTextMetrics applies in every
 * constructor.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.gartaro.arcolis.R
import ui.ValueSlider

class ParameterPicker : View
    ,ValueSlider
{
    // UI elements
    private val digitTextSize = this.context.resources.getDimension(R.dimen.time_picker_field_digit_text_size)

    // Buffers
    private val textBounds: Rect = Rect()
    private val referenceBounds: Rect = Rect()

    private fun updateTextMetrics() {
        // Update the paint
        this.textPaint.textSize = this.digitTextSize

        // Precompute the bounds of a single digit
        this.textPaint.getTextBounds("0", 0, 1, this.referenceBounds)
    }

    private var displayText: String = ""

    // Units
    var minValue = 0
    override var maxValue = 100
    override var isPercentage: Boolean = true

    // Callbacks
    override var onMoveFunction: ((Int) -> kotlin.Unit)? = null
    override var progressPercent: Int = 100
    // Copied from progressPercent once at construction; later changes to progressPercent do not
    // update it.
    override var progressValue: Int = this.progressPercent

    override var onSliderOpeningFunction: (() -> kotlin.Unit)? = null
    override var onSliderClosingFunction: (() -> kotlin.Unit)? = null

    // Popup
    private var slider: SliderPopup? = null

    fun setOpen(open: kotlin.Boolean) {
        if (open) {
            if (slider == null) {
                onSliderOpeningFunction?.invoke()

                val popup = SliderPopup(context, VerticalSlider.SliderMode.SINGLE_INT_VALUE, null, null, VerticalSlider.PointerMode.BELOW, false, false)
                popup.setOnIntValueChangedCallback2 {
                    this.setValue(it)
                }
                // The popup starts from the range and value held at the moment it opens.
                popup.setSingleValues2(this.minValue, this.maxValue, this.progressPercent)
                popup.showCenteredAboveView(this)

                this.slider = popup
            }
        } else {
            // Fires on every close request, even when no popup is open.
            onSliderClosingFunction?.invoke()
            slider?.dismiss()
            slider = null
        }

        // Re-draw
        this.invalidate()
    }

    // Stores the value as given, without clamping it to minValue and maxValue.
    override fun setValue(percent: Int) {
        // Store the value and call the function given
        this.progressPercent = percent
        this.onMoveFunction?.invoke(percent)

        // Update the display
        this.invalidate()
    }

    // Paints
    val textPaint: Paint = Paint().apply {
        this.isAntiAlias = true
        this.color = ContextCompat.getColor(context, R.color.action_bar_text)
    }

    // Constructors
    constructor(context: Context, attrs: android.util.AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        this.updateTextMetrics()
    }
    constructor(context: Context, attrs: android.util.AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.updateTextMetrics()
    }
    constructor(context: Context, attrs: android.util.AttributeSet) : super(context, attrs) {
        this.updateTextMetrics()
    }
    constructor(context: Context) : super(context) {
        this.updateTextMetrics()
    }

    override fun onDraw(canvas: android.graphics.Canvas) {
        super.onDraw(canvas)

        // Get the middle point
        val xMidPoint = canvas.width * 0.5f

        // Determine the output text
        this.displayText =
            if (this.isPercentage)
                this.progressPercent.toString() + "%"
            else
                this.progressPercent.toString()

        this.textPaint.getTextBounds(this.displayText, 0, this.displayText.length, this.textBounds)

        // Draw!
        canvas.drawText(this.displayText, xMidPoint - this.textBounds.centerX(), this.digitTextSize, this.textPaint)
    }

    override fun onTouchEvent(event: MotionEvent?): kotlin.Boolean {
        val action = event?.actionMasked
        if (action == MotionEvent.ACTION_UP) {
            this.setOpen(this.slider == null)
        }

        // Consuming every event keeps the gesture on this view so that ACTION_UP arrives; a null
        // event gives a null action and toggles nothing.
        return true
    }

    companion object
}

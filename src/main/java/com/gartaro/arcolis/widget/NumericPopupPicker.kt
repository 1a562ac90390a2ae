/*
 * Draws an integer as formatted text centred in the view, and on click opens a SliderPopup above
 * it to pick a value between minOutputValue and maxOutputValue. Every constructor passes its
 * styled attributes to readAttributes, which sets the bounds, paint colours, text size and touch
 * handling. A value from the slider goes to requestValue, where onNewValueRequestedFunction may
 * refuse it. An accepted value goes to setValue, which clamps it, fires onValueChangedFunction and
 * redraws. The slider field doubles as the open state, and a maxOutputValue of zero or less both
 * greys the text and keeps the slider closed.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.gartaro.arcolis.R

class NumericPopupPicker : View {
    // A number input widget that opens a slider popup to pick a value within its bounds.
    constructor(context: Context) : super(context) {
        this.readAttributes(context, null, 0, 0)
    }

    constructor(context: Context, attrs: android.util.AttributeSet) : super(context, attrs) {
        this.readAttributes(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: android.util.AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.readAttributes(context, attrs, defStyleAttr, 0)
    }

    constructor(context: Context, attrs: android.util.AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        this.readAttributes(context, attrs, defStyleAttr, defStyleRes)
    }

    /**
     * Runs in the constructor body, after all property initializers, so the paints already exist
     * when their colour and size are set here. A missing attribute falls back to 0 for each bound,
     * false for touch ignoring, and the dimension and colour resources for the size and colours.
     */
    private fun readAttributes(context: Context, attrs: android.util.AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        val attr = context.obtainStyledAttributes(attrs, R.styleable.numericPopupPicker, defStyleAttr, defStyleRes)

        // Read the data
        val minValue = attr.getInt(2, 0)
        val maxValue = attr.getInt(1, 0)
        val textSize = attr.getDimensionPixelSize(5, context.resources.getDimensionPixelSize(R.dimen.numeric_popup_picker_digit_text_size)).toFloat()
        val disabledTextColor = attr.getColor(3, ContextCompat.getColor(context, R.color.numeric_popup_picker_disabled))
        val enabledTextColor = attr.getColor(4, ContextCompat.getColor(context, R.color.numeric_popup_picker_enabled))
        // Assigning through the setter is what installs the click listener, because the property
        // initializer sets the backing field without running the setter.
        this.ignoreTouchEvents = attr.getBoolean(0, false)

        attr.recycle()

        // Apply the data
        this.setBounds(minValue, maxValue)

        disabledPaint.color = disabledTextColor
        disabledPaint.textSize = textSize
        enabledPaint.color = enabledTextColor
        enabledPaint.textSize = textSize
    }

    var ignoreTouchEvents = false
        set(value) {
            field = value
            // A click toggles the slider unless touches are ignored
            if (value) {
                setOnClickListener(null)
            } else {
                setOnClickListener { toggleOpen() }
            }
        }
    var minOutputValue: Int = 0
        private set
    var maxOutputValue: Int = 1
        private set
    var currentOutputValue: Int = 0
        private set
    var formattingString = "%d"
        private set
    private var displayText = ""

    fun setTextSize(size: Float) {
        disabledPaint.textSize = size
        enabledPaint.textSize = size

        this.invalidate()
    }

    fun setValue(value: Int, notifyListeners: Boolean = true) {
        // Clamps into the current range: with bounds 0..10, a value of 15 stores 10 and a value of
        // -3 stores 0.
        this.currentOutputValue = value.coerceIn(minOutputValue, maxOutputValue)
        this.notifyValueChanged(notifyListeners)
    }

    private fun requestValue(value: Int) {
        // Call the function given
        if ((this.onNewValueRequestedFunction == null) || this.onNewValueRequestedFunction?.invoke(value) == true) {
            this.setValue(value)
        }
    }

    private fun notifyValueChanged(notifyListeners: Boolean) {
        if (notifyListeners) {
            this.onValueChangedFunction?.invoke(this.currentOutputValue)
        }

        this.invalidate()
    }

    val sliderIsOpen: Boolean get() {return (slider != null)}

    private var slider: SliderPopup? = null

    fun toggleOpen() {
        setOpen(!sliderIsOpen)
    }

    var onNewValueRequestedFunction: ((Int) -> kotlin.Boolean)? = null
    var onValueChangedFunction: ((Int) -> kotlin.Unit)? = null
    var onSliderOpeningFunction: (() -> kotlin.Unit)? = null

    /**
     * When maxOutputValue is zero or below, a request to open takes the else branch and closes any
     * slider already shown. onSliderOpeningFunction runs only when no popup exists yet, before the
     * new one is built from the bounds and value held at that moment.
     */
    fun setOpen(open: Boolean) {
        // Show or hide the slider
        if (open && maxOutputValue > 0) {
            if (slider == null) {
                this.onSliderOpeningFunction?.invoke()

                val popup = SliderPopup(context, VerticalSlider.SliderMode.SINGLE_INT_VALUE, null, null, VerticalSlider.PointerMode.BELOW, false, false)
                popup.setSingleValues2(minOutputValue, maxOutputValue, this.currentOutputValue)
                popup.setOnIntValueChangedCallback2 { requestValue(it) }
                popup.showCenteredAboveView(this)

                this.slider = popup
            }
        } else {
            slider?.dismiss()
            slider = null
        }

        // Re-draw
        this.invalidate()
    }

    // Paints
    private val disabledPaint: Paint = Paint().apply {
        this.isAntiAlias = true
    }
    private val enabledPaint: Paint = Paint().apply {
        this.isAntiAlias = true
    }

    // Buffer
    private val textBounds = Rect()

    fun setFormatting(formattingString: String) {
        this.formattingString = formattingString
        this.invalidate()
    }

    override fun onTouchEvent(event: MotionEvent?): kotlin.Boolean {
        // While touches are ignored, events are reported as unhandled and the setter has removed
        // the click listener, so tapping cannot open the slider, though setOpen still can.
        return if (this.ignoreTouchEvents) false else super.onTouchEvent(event)
    }

    override fun onDraw(canvas: android.graphics.Canvas) {
        super.onDraw(canvas)

        // Get the middle point
        val xMidPoint = canvas.width * 0.5f
        val yMidPoint = canvas.height * 0.5f

        // Determine the output text
        this.displayText = String.format(formattingString, currentOutputValue)

        // Determine how to write the text
        val paint: Paint = if (this.maxOutputValue > 0) this.enabledPaint else this.disabledPaint

        // Text bounds are measured from the baseline origin, so subtracting their centre from the
        // view midpoint centres the text in both directions; for example, a view 100 tall and
        // bounds from -20 to 0 give centerY -10 and a baseline at 60.
        paint.getTextBounds(this.displayText, 0, this.displayText.length, this.textBounds)

        // Draw!
        canvas.drawText(this.displayText, xMidPoint - this.textBounds.centerX(), yMidPoint - this.textBounds.centerY(), paint)
    }

    fun setBounds(min: Int, max: Int) {
        this.minOutputValue = min
        // An inverted range collapses to a single value, so setBounds(5, 3) gives 5..5.
        this.maxOutputValue = if (max >= min) max else min
        // Re-clamps the held value into the new range without calling onValueChangedFunction; for
        // example, a value of 8 with new bounds 0..5 silently becomes 5.
        this.setValue(this.currentOutputValue, false)
    }

    companion object
}

/*
 * A view that draws one zero-padded integer kept within minValue..maxValue and lets it be chosen
 * through a SliderPopup. The slider's changes go through requestValue, where an optional veto
 * callback can reject them. Accepted values then pass to setValue, which clamps, stores and
 * publishes. Callers open and close the slider with setOpen or toggleOpen and hear about it
 * through the opening and closing callbacks. A maxValue of 0 or below keeps the field in the
 * disabled colour and the slider shut.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.gartaro.arcolis.R

class TimeFieldPicker : View {
    var maxValue = 1
        private set
    var minValue = 0
        private set
    private var newValueRequestedCallback: ((Int) -> Boolean)? = null

    var currentValue = 0
        private set
    private var valueChangedCallback: ((Int) -> Unit)? = null
    /**
     * Out-of-range values are clamped rather than rejected: with bounds 0..59, 75 is stored as 59.
     * publish only controls whether valueChangedCallback hears it; the view redraws either way.
     */
    fun setValue(value: Int, publish: Boolean = true) {
        currentValue = value.coerceIn(minValue, maxValue)
        notifyValueChanged(publish)
    }

    fun setToMinValueWithoutPublishing() {
        currentValue = minValue
        notifyValueChanged(false)
    }

    fun setToMaxValueWithoutPublishing() {
        currentValue = maxValue
        notifyValueChanged(false)
    }

    private var sliderOpeningCallback: (() -> Unit)? = null
    private var sliderClosingCallback: (() -> Unit)? = null
    private var topOfScreen = false

    private var text = ""
    private val textBounds = Rect()
    private val disabledPaint = Paint()
    private val enabledPaint = Paint()
    private var textSize = 0f

    constructor(context: Context) : super(context) {
        initPaints()
        readAttributes(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPaints()
        readAttributes(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaints()
        readAttributes(context, attrs, defStyleAttr, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initPaints()
        readAttributes(context, attrs, defStyleAttr, defStyleRes)
    }

    private fun initPaints() {
        disabledPaint.color = ContextCompat.getColor(context, R.color.time_field_disabled)
        disabledPaint.isAntiAlias = true

        enabledPaint.color = ContextCompat.getColor(context, R.color.time_field_enabled)
        enabledPaint.isAntiAlias = true

        textSize = context.resources.getDimension(R.dimen.time_picker_field_digit_text_size)
        disabledPaint.textSize = textSize
        enabledPaint.textSize = textSize
    }

    /**
     * Both bounds default to 0, so a view given no bounds stays disabled until setBounds raises
     * maxValue.
     */
    private fun readAttributes(context: Context, attrs: AttributeSet?, defStyle: Int, resIdStyle: Int) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.TimeFieldPicker, defStyle, resIdStyle)

        val min = a.getInt(1, 0)
        val max = a.getInt(0, 0)
        a.recycle()

        setBounds(min, max)
    }

    /**
     * The view consumes no touches itself; the slider opens only through toggleOpen or setOpen.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val centerX = canvas.width * 0.5f
        val centerY = canvas.height * 0.5f

        // %02d pads single digits, so 7 is drawn as 07.
        text = String.format("%02d", currentValue)
        val paint = if(maxValue > 0) enabledPaint else disabledPaint
        // Bounds are measured around a baseline at the origin, so subtracting their center places
        // the glyphs' visual center on the canvas center.
        paint.getTextBounds(text, 0, text.length, textBounds)

        canvas.drawText(text, centerX - textBounds.centerX(), centerY - textBounds.centerY(), paint)
    }

    private var openSlider: SliderPopup? = null

    /**
     * A null callback accepts every value; a callback returning false leaves currentValue
     * unchanged and publishes nothing.
     */
    private fun requestValue(value: Int) {
        val requestedCallback = newValueRequestedCallback
        if (requestedCallback != null && !requestedCallback(value))
            return

        setValue(value)
    }

    fun toggleOpen() {
        setOpen(openSlider == null)
    }

    /**
     * Opening needs a positive maxValue and no slider already shown. A request to open a disabled
     * field falls to the else branch and closes any open slider. The closing callback runs before
     * dismissal, and the view redraws in every case.
     */
    fun setOpen(open: Boolean) {
        if (open && maxValue > 0) {
            if (openSlider == null) {
                sliderOpeningCallback?.invoke()

                // The slider starts at the current value and feeds every change back through
                // requestValue, so the veto applies to slider input too.
                openSlider =
                        SliderPopup(context, VerticalSlider.SliderMode.SINGLE_INT_VALUE, pointerMode = if(topOfScreen ) VerticalSlider.PointerMode.ABOVE else VerticalSlider.PointerMode.BELOW).apply {
                            setSingleValues2(minValue,
                                    maxValue,
                                    this@TimeFieldPicker.currentValue)
                            setOnIntValueChangedCallback2 {
                                requestValue(it)
                            }

                            // The pointer is above the slider when the field is at the top of the
                            // screen, so the slider opens below the field, and above it otherwise.
                            if (topOfScreen)
                                showCenteredBelowView(this@TimeFieldPicker)
                            else
                                showCenteredAboveView(this@TimeFieldPicker)
                        }
            }
        } else {
            openSlider?.let {
                sliderClosingCallback?.invoke()
                it.dismiss()
                openSlider = null
            }
        }
        invalidate()
    }

    /**
     * A max below min is raised to min, so setBounds(5, 2) gives 5..5. The current value is then
     * re-clamped without publishing, so bounds changes never notify the value listener.
     */
    fun setBounds(minValue: Int, maxValue: Int) {
        this.minValue = minValue
        this.maxValue = if (maxValue < minValue) {
            minValue
        } else {
            maxValue
        }
        setValue(currentValue, false)
    }

    fun setTextSize(textSize: Float) {
        this.textSize = textSize
        disabledPaint.textSize = textSize
        enabledPaint.textSize = textSize
    }

    fun getTextSize() = textSize

    /**
     * Stops at maxValue and returns false there, but still redraws and, when publish is set,
     * reports the unchanged value.
     */
    fun increment(publish: Boolean): Boolean {
        val success = if (currentValue < maxValue) {
            currentValue++
            true
        } else {
            false
        }
        notifyValueChanged(publish)
        return success
    }

    /**
     * Mirror of increment, stopping at minValue.
     */
    fun decrement(publish: Boolean): Boolean {
        val success = if (currentValue > minValue) {
            currentValue--
            true
        } else {
            false
        }
        notifyValueChanged(publish)
        return success
    }

    private fun notifyValueChanged(publish: Boolean) {
        if (publish) {
            valueChangedCallback?.invoke(currentValue)
        }
        invalidate()
    }

    fun getOnValueChangedFunction() = valueChangedCallback

    fun setOnValueChangedFunction(function: ((Int) -> Unit)?) {
        valueChangedCallback = function
    }

    fun getOnNewValueRequestedFunction() = newValueRequestedCallback

    fun setOnNewValueRequestedFunction(function: ((Int) -> (Boolean))?) {
        newValueRequestedCallback = function
    }

    fun getOnSliderOpeningFunction() = sliderOpeningCallback

    fun setOnSliderOpeningFunction(function: (() -> Unit)?) {
        sliderOpeningCallback = function
    }

    fun getOnSliderClosingFunction() = sliderClosingCallback

    fun setOnSliderClosingFunction(function: (() -> Unit)?) {
        sliderClosingCallback = function
    }

    fun setTopOfScreen(top: Boolean) {
        topOfScreen = top
    }

    companion object
}

/*
 * Shows the current colour as a filled circle and opens a slider popup when tapped, so the user
 * can edit that colour. A tap toggles `setOpen`, which builds a `SliderPopup` around the shared
 * `colour` holder and the callbacks assigned beforehand. Colour changes from the popup come back
 * through `updateColour`, which stores the colour, recomputes the fill paint, notifies
 * `onColourChangedListener` and redraws. Whether the picker is open depends only on the `slider`
 * field, and that choice sets the border paint used in `onDraw`. The callbacks and flags must be
 * set before the first tap, because the popup reads them when it is built.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import app.calendar.ArgbEvaluator.AttributeEntry
import app.extensions.mixChannels
import colour.Colour
import colour.ColourValue
import com.gartaro.arcolis.R
import config.ColourConfig

class ColourPicker : View {
    companion object {
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr, 0)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0, 0)
    constructor(context: Context) : super(context, null, 0, 0)

    /**
     * Starts from `ColourConfig.defaultColour()` and is the same holder passed to the popup.
     * `updateColour` writes into it in place rather than replacing it.
     */
    val colour: ColourValue = ColourValue(ColourConfig.defaultColour())

    var onSliderCloseFunction: (() -> Unit)? = null
    /**
     * If this function is null or returns null, `setOpen` falls back to RGB mode with no
     * attribute.
     */
    var onSliderOpeningFunction: (() -> Pair<VerticalSlider.SliderMode, AttributeEntry?>?)? = null
    var onColourChangedListener: ((Colour) -> Unit)? = null
    var onDeleteFunction: (() -> Unit)? = null
    var onAdvancedFunction: (() -> Unit)? = null
    /**
     * A positive value opens the popup above this view and uses the value as the recycler scroll
     * offset. Zero or a negative value centres the popup below this view.
     */
    var pickerOpenPosition: Int = 0
    var verticalSliderShowDelete: Boolean = false
    var verticalSliderShowAdvanced: Boolean = false

    fun invokeDeleteFunction() {
        onDeleteFunction?.invoke()
    }

    fun invokeAdvancedFunction() {
        onAdvancedFunction?.invoke()
    }

    /**
     * Radius in pixels shared by every circle drawn in `onDraw`, whatever the view's size.
     */
    val radius = context.resources.getDimensionPixelSize(R.dimen.hue_picker_control_radius).toFloat()

    private val disabledFillPaint = Paint().apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.colour_picker_fill_disabled)
    }

    private val fillPaint = Paint().apply {
        style = Paint.Style.FILL
    }

    private val disabledStrokePaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = context.resources.getDimension(R.dimen.hue_picker_border_width_closed)
        color = ContextCompat.getColor(context, R.color.colour_picker_stroke_disabled)
        isAntiAlias = true
    }

    private val closedBorderPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = context.resources.getDimension(R.dimen.hue_picker_border_width_closed)
        color = ContextCompat.getColor(context, R.color.colour_picker_border_closed)
        isAntiAlias = true
    }

    private val openBorderPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = context.resources.getDimension(R.dimen.hue_picker_border_width_open)
        color = ContextCompat.getColor(context, R.color.colour_picker_border_open)
        isAntiAlias = true
    }

    private var slider: SliderPopup? = null

    /**
     * Derived entirely from `slider`, so `setOpen` must set or clear that field whenever it shows
     * or dismisses the popup.
     */
    private val pickerIsOpen: Boolean
        get() = slider != null

    /**
     * This must stay below the `fillPaint` declaration: initialisers run in order, and `setColour`
     * writes `fillPaint.color`.
     */
    init {
        setColour(colour)
    }

    /**
     * The fill is the colour after `mixChannels` with the default channels, not the raw colour.
     * The listener fires only when the flag is set.
     */
    private fun updateColour(newColour: Colour, callColourChangedListener: Boolean) {
        colour.set(newColour)
        fillPaint.color = newColour.mixChannels(channels = ColourConfig.defaultChannels()).toArgb()
        if (callColourChangedListener) {
            onColourChangedListener?.invoke(newColour)
        }
        invalidate()
    }

    /**
     * The default of false lets code set the colour without echoing it back through
     * `onColourChangedListener`.
     */
    fun setColour(colour: Colour, callColourChangedListener: Boolean = false) {
        updateColour(colour, callColourChangedListener)
    }

    /**
     * Opening while already open and closing while already closed change nothing except a redraw;
     * the close callback runs only when a popup existed.
     */
    fun setOpen(open: Boolean) {
        if (open) {
            if (slider == null) {
                val pair = onSliderOpeningFunction?.invoke() ?: Pair(VerticalSlider.SliderMode.RGB, null)

                // Construct a slider pop up with the mode and attribute supplied by onSliderOpeningFunction.
                val mode = pair.first
                val attribute = pair.second
                val slider = SliderPopup(
                    context,
                    mode,
                    attribute,
                    colour,
                    pointerMode = VerticalSlider.PointerMode.BELOW,
                    showDelete = verticalSliderShowDelete,
                    showColourMix = true
                )
                    .apply {
                        // Passes false so that starting up the popup does not count as a user
                        // change.
                        setColour2(this@ColourPicker.colour, false)

                        setOnDeleteClickedCallback2 {
                            invokeDeleteFunction()
                        }

                        setOnAdvancedClickedCallback2 {
                            invokeAdvancedFunction()
                        }

                        // User edits in the popup come back with the listener enabled, so owners
                        // see every slider change.
                        setOnColourChangedCallback2 {
                            updateColour(it, true)
                        }
                        // Routes through `setOpen(false)` rather than dismissing directly, so
                        // `slider` is cleared and `onSliderCloseFunction` runs.
                        setOnTouchOutsideCallback2 {
                            setOpen(false)
                        }
                    }

                if (pickerOpenPosition > 0) {
                    slider.showAboveView(
                        tiedView = this,
                        recyclerViewScrollOffset = pickerOpenPosition
                    )
                } else {
                    slider.showCenteredBelowView(tiedView = this)
                }

                // Assigned after showing the popup; from here `pickerIsOpen` is true and the next
                // draw uses the open border.
                this.slider = slider
            }
        } else {
            slider?.let {
                it.dismiss()
                onSliderCloseFunction?.invoke()
            }
            this.slider = null
        }

        invalidate()
    }

    /**
     * Tinted with the disabled stroke colour; SRC_ATOP keeps the icon's own shape and alpha.
     */
    private var addIcon: Drawable? = ContextCompat
        .getDrawable(context, R.drawable.ic_add)?.apply {
            colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.colour_picker_stroke_disabled),
                PorterDuff.Mode.SRC_ATOP
            )
        }

    /**
     * When enabled, draws the colour fill and an open or closed border. When disabled, draws a
     * grey fill with the add icon inset, then the disabled stroke on top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        var cx = canvas.width.toFloat() * 0.5f
        var cy = canvas.height.toFloat() * 0.5f

        if (isEnabled) {
            canvas.drawCircle(cx, cy, radius, fillPaint)
            canvas.drawCircle(cx, cy, radius, if (pickerIsOpen) openBorderPaint else closedBorderPaint)
        } else {
            canvas.drawCircle(cx, cy, radius, disabledFillPaint)
            addIcon?.let { icon ->
                val size = (canvas.width.toFloat() * 0.25f).toInt()
                icon.setBounds(
                    size, size,
                    canvas.width - size, canvas.height - size
                )
                icon.draw(canvas)
            }
            canvas.drawCircle(cx, cy, radius, disabledStrokePaint)
        }
    }

    /**
     * Acts only on ACTION_UP and toggles open or closed. Returning true for every event, including
     * a null one, keeps the gesture coming to this view after ACTION_DOWN.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.actionMasked) {
            MotionEvent.ACTION_UP -> {
                setOpen(!pickerIsOpen)
            }
        }
        return true
    }
}

package com.gartaro.arcolis.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.gartaro.arcolis.R
import ui.ValueSlider

/**
 * This slider is used to set effect parameters. While it is dragged, a popup shows the current
 * value.
 */
class HorizontalSlider : AppCompatSeekBar, ValueSlider {
    //-- Private members
    private val outlinePaint = Paint()
    /**
     * Integer division: maxValue must be at least maxPercentage, or the divisor is 0. For example,
     * maxValue 200 and maxPercentage 100 give a step of 2, so progress 150 reads as 75%.
     */
    private val thumbPaint = Paint()
    private val thumbRadius: Int
    private val thumbInnerRadius: Int

    //-- Last progress set through progressValue --
    private var lastProgress = this.progress
    /**
     * Changing this changes the percent step above. Values that do not divide maxValue evenly
     * round the step down.
     */
    var maxPercentage = 100

    /** Called with the new value while the slider moves. */
    private var onMoveListener: ((Int) -> Unit)? = null

    /** Called when the popup opens. */
    private var onSliderOpeningListener: (() -> Unit)? = null

    /** Called when the popup closes. */
    private var onSliderClosingListener: (() -> Unit)? = null

    /** References to the value popup. */
    var popupWindow: PopupWindow? = null
    private var percentageTextView: TextView? = null
    private val popupWidth: Int
    private val popupHeight: Int

    /** Maximum raw value of the slider. */
    override var maxValue = 200
        set(maxValue) {
            // max and maxValue must stay equal for the MOVE formula and the percent step to agree.
            max = maxValue
            field = maxValue
        }
    /** If true the slider is in percent mode, otherwise it is in values mode. */
    override var isPercentage = true
    /** How to render the value. Only active if [isPercentage] is false. */
    var formattingString = "%d"

    /** Progress as a percentage of [maxPercentage]. */
    override val progressPercent: Int
        get() = progress / (maxValue / maxPercentage)

    //-- Initialization --------------------------------------------------------------------------
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    init {
        progressDrawable = ContextCompat.getDrawable(context, R.drawable.seek_bar_speed_background)
        splitTrack = false
        // Use the configured maximum value.
        max = maxValue
        //-- Cache sizes --
        popupWidth = resources.getDimensionPixelSize(R.dimen.popup_parameter_width)
        popupHeight = resources.getDimensionPixelSize(R.dimen.popup_parameter_height)
        thumbRadius = resources.getDimensionPixelSize(R.dimen.seekbar_thumb_diameter) / 2
        // The outline is one pixel smaller than the fill. For example, a diameter of 24 gives a
        // fill radius of 12 and an outline radius of 11, so the outline stays inside the white
        // disc.
        thumbInnerRadius =
            (resources.getDimensionPixelSize(R.dimen.seekbar_thumb_diameter) - 1) / 2

        // The inherited seek bar thumb keeps its own drawable. The disc drawn in onDraw is painted
        // over it.
        thumbOffset = resources.getDimensionPixelSize(R.dimen.seekbar_thumb_offset)

        //-- Set up thumb painter --
        thumbPaint.color = Color.WHITE
        thumbPaint.style = Paint.Style.FILL
        thumbPaint.isAntiAlias = true
        outlinePaint.color = ContextCompat.getColor(context, R.color.dark_grey_mid)
        outlinePaint.style = Paint.Style.STROKE
        outlinePaint.isAntiAlias = true
        outlinePaint.strokeWidth =
            context.resources.getDimension(R.dimen.popup_parameter_thumb_outline_width)
    }

    /**
     * Computes the screen position of the popup above a point of the slider.
     * @param xHoriz position that we want to position over
     */
    private fun calculatePopupPosition(xHoriz: Float): Point {
        val location = IntArray(2)
        this.getLocationOnScreen(location)
        // Centres the popup on xHoriz. It is raised 3.5 thumb radii above the view's vertical
        // centre; for example, height 48 and radius 12 put it 18 px above the view's top.
        return Point(
            location[0] + xHoriz.toInt() - (0.5F * popupWidth).toInt(),
            location[1] + (0.5F * height).toInt() - (3.5f * thumbRadius).toInt()
        )
    }

    /**
     * Updates the popup text with the current progress.
     */
    private fun updatePercentageText() {
        // In values mode the raw progress is formatted, not the percentage.
        val text = if (isPercentage) "${progressPercent}%" else formattingString.format(progress)
        percentageTextView?.text = text
    }

    //-- Raw progress value --
    override var progressValue: Int
        get() = progress
        set(value) {
            // lastProgress only tracks values set here, not those set by dragging.
            progress = value
            //-- remember the last set progress --
            lastProgress = value
        }

    //-- Draw the thumb over the seek bar ----------------------------------------------------------
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The thumb bounds are relative to the padded track, so paddingLeft shifts the disc into
        // view coordinates.
        canvas.drawCircle(
            thumb.bounds.exactCenterX() + paddingLeft,
            canvas.height * 0.5f,
            thumbRadius.toFloat(),
            thumbPaint
        )
        canvas.drawCircle(
            thumb.bounds.exactCenterX() + paddingLeft,
            canvas.height * 0.5f,
            thumbInnerRadius.toFloat(),
            outlinePaint
        )
    }

    //-- Handle touches: show the value popup while dragging ---------------------------------------
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                //-- Create the popup --
                val layoutInflater =
                    LayoutInflater.from(this.context).inflate(
                        R.layout.popup_effect_parameter,
                        null,
                        false
                    )
                // A new popup view is inflated on every press, so this must be reassigned before
                // updatePercentageText writes to it.
                percentageTextView =
                    layoutInflater.findViewById<TextView>(R.id.percentage_textview)
                //-- Notify parent --
                onSliderOpeningListener?.invoke()
                //-- Open the popup --
                val popup = PopupWindow(layoutInflater, popupWidth, popupHeight)
                val point = calculatePopupPosition(thumb.bounds.exactCenterX() + paddingLeft)
                popup.showAtLocation(this, Gravity.TOP or Gravity.LEFT, point.x, point.y)
                //-- Update text --
                updatePercentageText()
                //-- store the popup --
                popupWindow = popup
                // Every handled event returns without calling super, so the seek bar's own drag
                // handling never runs.
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                //-- Notify parent --
                onSliderClosingListener?.invoke()
                //-- Remove the popup --
                popupWindow?.dismiss()
                popupWindow = null
                return true
            }
            // Progress follows the raw touch x across the full width, ignoring padding. For
            // example, width 400, max 200 and x 100 give 50. ProgressBar clamps values outside
            // 0..max.
            MotionEvent.ACTION_MOVE -> {
                //-- Do the change of the number --
                progress = event.x.toInt() * max / this.width
                //-- Reposition the popup --
                val point = calculatePopupPosition(thumb.bounds.exactCenterX() + paddingLeft)
                //-- Refresh the rendering --
                updatePercentageText()
                // The popup is moved even when touches leave the view, because the popup is only
                // removed on ACTION_UP.
                invalidate()
                //-- Reposition the popup if its not closed already --
                popupWindow?.update(point.x, point.y, -1, -1)
                //-- Notify the movement --
                onMoveListener?.invoke(if (isPercentage) progressPercent else progress)
                return true
            }
        }
        return false
    }

    /**
     * Sets the function called while the user is moving the slider.
     */
    override var onMoveFunction: ((Int) -> Unit)?
        get() = onMoveListener
        set(callback) {
            onMoveListener = callback
        }

    override var onSliderClosingFunction: (() -> Unit)?
        get() = onSliderClosingListener
        set(callback) {
            onSliderClosingListener = callback
        }

    override var onSliderOpeningFunction: (() -> Unit)?
        get() = onSliderOpeningListener
        set(callback) {
            onSliderOpeningListener = callback
        }

    fun setProgressPercent(percent: Int) {
        // For example, 40% with maxValue 200 and maxPercentage 100 sets progress 80.
        progress = percent * (maxValue / maxPercentage)
    }

    override fun setValue(value: Int) {
        if (isPercentage)
            setProgressPercent(value)
        else
            progress = value
    }
}

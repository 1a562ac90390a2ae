/*
 * Draws a horizontal row of equal-width icon buttons, highlights one of them as the current
 * choice, and lets a tap change that choice. Icons come from an array resource named in the layout
 * attributes at construction, or later from setIcons. Both fill the same icons list, which drives
 * measuring, drawing and hit testing. selectedIndex is shared by two paths: onDraw uses it to
 * place the highlight and tint the chosen icon, and onTouchEvent sets it when the finger lifts,
 * reports it through onItemSelectedFunction and requests a redraw.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.gartaro.arcolis.R

class RadioButtonSelector : View {

    companion object

    val buttonWidth = context.resources.getDimension(R.dimen.selector_button_width)
    val buttonHeight = context.resources.getDimension(R.dimen.selector_button_height)
    val iconSize = context.resources.getDimension(R.dimen.selector_icon_size)
    /**
     * Half the icon size is used to centre each icon's square bounds on its button's centre point.
     */
    val iconHalfSize = iconSize * 0.5f
    val selectorCornerRadius = context.resources.getDimension(R.dimen.arcolis_button_corner_radius)

    val borderPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.icon_background_highlighted)
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    val selectedBackgroundPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.icon_background_highlighted)
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    val unselectedIconColour: Int = ContextCompat.getColor(context, R.color.icon_unhighlighted)
    val selectedIconColour: Int = ContextCompat.getColor(context, R.color.icon_highlighted)

    /**
     * Holds the drawables in display order; its size sets the measured width and the number of
     * hit-test slots.
     */
    private val icons = ArrayList<DrawableHolder>(3)

    /**
     * Assigning this directly does not trigger a redraw; only a tap in onTouchEvent calls
     * invalidate after changing it.
     */
    var selectedIndex = 0
    /**
     * Called with the tapped index on every tap that lands on a button, even when that button is
     * already selected.
     */
    var onItemSelectedFunction: ((Int) -> Unit)? = null

    constructor(context: Context) : super(context, null, 0, 0) {
        loadIcons(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0, 0) {
        loadIcons(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr, 0) {
        loadIcons(context, attrs, defStyleAttr, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        loadIcons(context, attrs, defStyleAttr, defStyleRes)
    }

    /**
     * A missing array attribute (resource id 0) leaves icons empty. Null entries are skipped, so a
     * later entry moves down one position in icons. Both typed arrays are recycled once read.
     */
    private fun loadIcons(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadioButtonSelector, defStyleAttr, defStyleRes)
        val iconArrayResourceId = typedArray.getResourceId(0, 0)
        if (iconArrayResourceId != 0) {
            context.resources.obtainTypedArray(iconArrayResourceId).apply {
                for (index in 0 until length()) {
                    getDrawable(index)?.also {
                        icons.add(DrawableHolder(it))
                    }
                }
                recycle()
            }
        }
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Selected checked highlight background
        val selectedHighlightWidth = buttonWidth * 0.6f
        // The highlight is two overlapping rects, each 0.6 of a button wide. For example, with
        // buttonWidth 48 and selectedIndex 1, leftX is 48, the first rect spans 48 to 76.8 and the
        // second 67.2 to 96, together covering the whole button.
        val leftX = buttonWidth * selectedIndex
        // Only the outer ends of the whole selector get rounded corners, so the first and last
        // buttons match the border's curve while inner edges stay square.
        val leftR = if (selectedIndex == 0) selectorCornerRadius else 0f
        canvas.drawRoundRect(leftX, 0f, leftX + selectedHighlightWidth, canvas.height.toFloat(), leftR, leftR, selectedBackgroundPaint)

        val rightR = if (selectedIndex == icons.lastIndex) selectorCornerRadius else 0f
        val rightX = leftX + buttonWidth
        canvas.drawRoundRect(rightX - selectedHighlightWidth, 0f, rightX, canvas.height.toFloat(), rightR, rightR, selectedBackgroundPaint)

        // Draw each icon
        var buttonLeftX = 0f
        val centreY = canvas.height * 0.5f
        // Each button takes a buttonWidth slot starting from the left edge, with its icon centred
        // in that slot and vertically in the canvas.
        icons.forEachIndexed { index, drawableHolder ->
            val buttonRightX = buttonLeftX + buttonWidth
            val centreX = (buttonLeftX + buttonRightX) * 0.5f
            val drawable = drawableHolder.drawable
            drawable.setBounds(
                    (centreX - iconHalfSize).toInt(),
                    (centreY - iconHalfSize).toInt(),
                    (centreX + iconHalfSize).toInt(),
                    (centreY + iconHalfSize).toInt()
            )
            drawable.setTint(if (index == selectedIndex) selectedIconColour else unselectedIconColour)
            drawable.draw(canvas)

            // A divider is drawn at the left edge of every button except the first, whose left
            // edge is covered by the border.
            if (buttonLeftX > 0f) {
                canvas.drawLine(buttonLeftX, 0f, buttonLeftX, canvas.height.toFloat(), borderPaint)
            }

            buttonLeftX = buttonRightX
        }

        // Border
        canvas.drawRoundRect(
                0f,
                0f,
                canvas.width.toFloat(),
                canvas.height.toFloat(),
                selectorCornerRadius,
                selectorCornerRadius,
                borderPaint
        )
    }

    /**
     * The parent's measure specs are ignored: width is icon count times buttonWidth, so 3 icons at
     * 48 give 144.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
                icons.size * buttonWidth.toInt(),
                buttonHeight.toInt()
        )
    }

    /**
     * Returning true for every event keeps the gesture coming to this view up to ACTION_UP, which
     * is the only action that selects.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.actionMasked == MotionEvent.ACTION_UP) {
            var leftX = 0f
            var rightX = buttonWidth
            val eventX = event.x
            icons.forEachIndexed { index, _ ->
                if (leftX <= eventX && eventX <= rightX) {
                    selectedIndex = index
                    onItemSelectedFunction?.invoke(index)
                    invalidate()
                    return true
                }
                leftX = rightX
                rightX += buttonWidth
            }
        }
        return true
    }

    /**
     * Replaces all icons with the given resources in iteration order; selectedIndex is left as it
     * was.
     */
    fun setIcons(iconResourceIds: Collection<Int>) {
        icons.clear()
        iconResourceIds.forEach {
            icons.add(DrawableHolder(context.resources.getDrawable(it)))
        }
        invalidate()
    }

    private class DrawableHolder(val drawable: Drawable)

}

/*
 * Draws a circular colour swatch: a filled circle with a stroked outline around it. The starting
 * colour comes from the first attribute of the SelectableColourCircle styleable, falling back to
 * gray when that attribute is absent. setColour later swaps in a new fill paint built through
 * parseColorInt and redraws.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import colour.parseColorInt
import com.gartaro.arcolis.R

class SelectableColourCircle : View {
    private var colour : Int? = null
    private lateinit var innerPaint : Paint
    private lateinit var outlinePaint : Paint


    constructor(context: Context) : super(context){
        initPaints(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        initPaints(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defaultStyle : Int) : super(context, attrs, defaultStyle){
        initPaints(context, attrs, defaultStyle)
    }

    /**
     * Every constructor calls this before any draw, since onDraw reads both lateinit paints.
     */
    fun initPaints(context: Context,attrs: AttributeSet?,defStyle: Int){
        val a : TypedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectableColourCircle,defStyle,0)
        colour = a.getColor(0, Color.GRAY)
        a.recycle()

        innerPaint = Paint().apply {
            this.isAntiAlias = true
            this.color = colour ?: Color.BLUE
            this.style = Paint.Style.FILL
        }

        outlinePaint = Paint().apply{
            this.isAntiAlias = true
            this.color = ContextCompat.getColor(context, R.color.button_text_colour)
            this.style = Paint.Style.STROKE
            // Outline thickness comes from a dimension resource, so it scales with screen density.
            this.strokeWidth = resources.getDimension(R.dimen.standard_single_dp_margin)
        }

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The radius depends only on width and paddingRight, e.g. 100 wide with 8 padding gives
        // radius 42, centred in the canvas.
        canvas.drawCircle(
            (canvas.width / 2).toFloat(),
            (canvas.height / 2).toFloat(),
            (canvas.width / 2).toFloat() - paddingRight,
            innerPaint)
        // The outline is drawn after the fill so it sits on top of the fill's edge.
        canvas.drawCircle((canvas.width / 2).toFloat(),
            (canvas.height / 2).toFloat(),
            (canvas.width / 2).toFloat() - paddingRight,
            outlinePaint)
    }

    /**
     * Builds a fresh Paint rather than changing the colour of the existing one, repeating the
     * anti-alias and fill settings from initPaints.
     */
    fun setColour(colour : Int){
        innerPaint = Paint().apply {
            this.isAntiAlias = true
            this.color = parseColorInt(colour)
            this.style = Paint.Style.FILL
        }
        invalidate()
    }

}

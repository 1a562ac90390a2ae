/*
 * Draws a horizontal row of filled circles across the vertical middle of the view, one per
 * ZoneColour in iteration order, optionally capped at maxDots. onSizeChanged stores the center
 * point that onDraw lays the row out from. Each setter replaces the whole collection and triggers
 * a redraw.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.gartaro.arcolis.R
import app.project.ZoneColour
import kotlin.math.min

class ZoneDotsView : View {
    companion object {
        private val defaultAlignment = Alignment.CENTER
    }

    enum class Alignment {
        CENTER,
        LEFT
    }

    private val dotPaint = Paint()
    private var dotRadius = 5f
    private var dotSpacing = 20f
    /**
     * Values below 1 mean no cap.
     */
    private var maxDots = -1
    private var alignment = defaultAlignment
    private var zoneColours: Collection<ZoneColour> = ArrayList()
    private var centerX = 0f
    private var centerY = 0f

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, resIdStyle: Int): super(context, attrs, defStyleAttr, resIdStyle) {
        dotPaint.style = Paint.Style.FILL
        dotPaint.isAntiAlias = true

        init(attrs, defStyleAttr, resIdStyle)
    }

    private fun init(attrs: AttributeSet, defStyleAttr: Int, resIdStyle: Int) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ZoneDotsView, defStyleAttr, resIdStyle)
        // The attribute gives a diameter, halved into a radius; the default of 10 px gives 5.
        dotRadius = a.getDimensionPixelSize(1, 10) * 0.5f
        dotSpacing = a.getDimensionPixelSize(2, 20).toFloat()
        maxDots = a.getInteger(3, -1)
        alignment = Alignment.values()[a.getInteger(0, defaultAlignment.ordinal)]
        a.recycle()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): this(context, attrs, defStyle, 0)

    constructor(context: Context, attrs: AttributeSet): this(context, attrs, 0, 0)

    /**
     * This constructor reads no attributes, so the field defaults apply: radius 5, spacing 20, no
     * cap, centered.
     */
    constructor(context: Context) : super(context) {
        dotPaint.style = Paint.Style.FILL
        dotPaint.isAntiAlias = true
    }

    fun setZoneColour(zoneColour: ZoneColour) {
        setZoneColours(listOf(zoneColour))
    }

    fun setZoneColours(zoneColours: Collection<ZoneColour>) {
        this.zoneColours = zoneColours

        invalidate()
    }

    fun clearZoneColours() {
        setZoneColours(ArrayList())
    }

    override fun onDraw(canvas: Canvas) {
        val numColours = if(maxDots < 1) {
            zoneColours.size
        } else {
            min(zoneColours.size, maxDots)
        }
        if(numColours > 0) {
            // Centered rows start half the total span left of center: three dots at spacing 20 in
            // a 100 px wide view sit at 30, 50 and 70. Left rows start one radius in, so the first
            // circle touches the left edge.
            var cx = when(alignment) {
                Alignment.CENTER -> centerX - (dotSpacing * 0.5f * (numColours - 1))
                Alignment.LEFT -> dotRadius
            }
            for(i in 0 until numColours) {
                val zoneColour = zoneColours.elementAt(i)
                dotPaint.color = zoneColour.argb
                canvas.drawCircle(cx, centerY, dotRadius, dotPaint)
                cx += dotSpacing
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)

        centerX = w * 0.5f
        centerY = h * 0.5f
    }
}

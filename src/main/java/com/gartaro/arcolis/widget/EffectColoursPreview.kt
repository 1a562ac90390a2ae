/*
 * Fills a circle with a horizontal linear gradient built from a colour array. `setColours` turns
 * the given colours into ARGB ints through the default channel mix and triggers a redraw.
 * `onSizeChanged` records the width that `onDraw` uses to rebuild the gradient on each draw.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import colour.Colour
import config.ColourConfig
import app.extensions.mixChannels

/**
 * A view which previews one or more colours contained within an effect.
 * If the effect contains one colour, this is used for all states of the gradient.
 * If the effect contains multiple colours, they are arranged evenly along the linear gradient.
 */
class EffectColoursPreview : View {
    companion object {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr, 0)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0, 0)
    constructor(context: Context) : super(context, null, 0, 0)

    private val paint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    /**
     * Always holds at least two entries, because the gradient needs two or more colours.
     */
    var colourArray: IntArray = IntArray(2)
    var radialGradient: LinearGradient? = null

    var localwidth: Float = 0.0f

    /**
     * No colours gives two copies of the placeholder colour, and one colour gives two copies of
     * that colour, so both draw as a flat fill. Three colours give three gradient stops.
     */
    fun setColours(colours: Array<Colour>) {
        colourArray = when (colours.size) {
            0 -> {
                val argb = ColourConfig.placeholderColour().toArgb()
                IntArray(2) {
                    argb
                }
            }
            1 -> {
                val argb = colours[0].mixChannels(channels = ColourConfig.defaultChannels()).toArgb()
                IntArray(2) {
                    argb
                }
            }
            else -> IntArray(colours.size) {
                colours[it].mixChannels(channels = ColourConfig.defaultChannels()).toArgb()
            }
        }

        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        localwidth = width.toFloat()
    }

    /**
     * The gradient is rebuilt on every draw and runs from x 0 to `localwidth`. With null positions
     * the stops are evenly spaced, and CLAMP holds the end colours beyond them.
     */
    override fun onDraw(canvas: Canvas) {
        radialGradient = LinearGradient(
            0.0f,
            0.0f,
            localwidth,
            0.0f,
            colourArray,
            null,
            Shader.TileMode.CLAMP
        )

        paint.shader = radialGradient

        // The radius is half the width, so the circle spans the full width and relies on the view
        // being at least as tall as it is wide.
        canvas.drawCircle(
            width / 2f,
            height / 2f,
            width / 2f,
            paint
        )
    }
}

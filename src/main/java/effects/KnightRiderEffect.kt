/*
 * Draws vertical bands that slide horizontally across a 100-unit canvas over a background colour,
 * with one band for each colour after the first. updateTimes turns the four parameters into shared
 * state: band width, start shift, travel distance, easing function and blend mode. drawFrame reads
 * that state each frame to place every band. drawSegment then paints each band as a solid
 * rectangle or as a feathered gradient, with special cases near each edge. Band phases are
 * staggered evenly, so several colours chase each other along the same path.
 */
package effects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import app.calendar.ArgbEvaluator
import app.calendar.MathUtils
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import effect.BooleanParameter
import effect.Easing
import effect.EffectType
import effect.IntParameter
import effect.Parameter
import effect.copyAll
import colour.Color2

class KnightRiderEffect : MatrixEffect {
    /**
     * Builds the parameters by position from up to four stored strings: size, feather, one way and
     * go outside. Missing entries arrive as null, and createParams' parsers supply the defaults
     * 10, false, false and false.
     */
    constructor(id: Long, name:String, level: Float, paramStringValues:Array<String>) : this(
        id, name, level, createParams(
            paramStringValues.getOrNull(0),
            paramStringValues.getOrNull(1),
            paramStringValues.getOrNull(2),
            paramStringValues.getOrNull(3))
    )

    constructor(
        id: Long,
        name: String,
        level: Float,
        parameters: List<Parameter>?
    ) : super(id, EffectType.MATRIX_KNIGHT_RIDER, name, level, parameters) {
        // Kotlin runs the field initialisers before this body, so paint already exists here.
        // updateTimes must come after them because it writes paint's blend mode and every derived
        // geometry field.
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        updateTimes()
    }
    
    override fun copy(): KnightRiderEffect {
        // copyTimingFrom runs only after the constructor has finished, so its timing is applied on
        // top of what the constructor's own updateTimes call set.
        return KnightRiderEffect(id, name, level, parameters?.copyAll()).also {
            it.copyTimingFrom(this)
        }
    }


    companion object {
        /**
         * The list order fixes the indices read by the size, isFeathered, isOneWay and isGoOutside
         * getters, 0 to 3, so reordering here breaks them.
         */
        private fun buildParams(size: Int, feather:Boolean, oneWay: Boolean, outside: Boolean): MutableList<Parameter> {
            return mutableListOf(
                IntParameter(ArcolisDesignerApplication.instance.getString(R.string.Size), value = size),
                BooleanParameter(ArcolisDesignerApplication.instance.getString(R.string.Feather), feather),
                BooleanParameter(ArcolisDesignerApplication.instance.getString(R.string.One_way), oneWay),
                BooleanParameter(ArcolisDesignerApplication.instance.getString(R.string.Go_outside), outside)
            )
        }

        fun createParams(
            size: String? = null,
            feather: String? = null,
            oneWay: String? = null,
            outside: String? = null
        ): List<Parameter> {
            return buildParams(
                IntParameter.parseIntOrDefault(size, 10),
                BooleanParameter.parseBoolean(feather, false),
                BooleanParameter.parseBoolean(oneWay, false),
                BooleanParameter.parseBoolean(outside, false)
            )
        }
    }

    private val size:Float
        get() {
            return getPercentFraction(0, 10)
        }

    private val isFeathered:Boolean
        get() {
            return getBooleanParameter(1, false)
        }

    private val isOneWay:Boolean
        get() {
            return getBooleanParameter(2, false)
        }

    private val isGoOutside:Boolean
        get() {
            return getBooleanParameter(3, false)
        }

    private val colors = intArrayOf(0, 0, 0)
    private val stops = floatArrayOf(0f, 0.5f, 1f)

    private val paint = Paint()

    private var interpolator: (Float) -> Float = Easing.LINEAR::ease
    private var gradientWidth = 1f
    private var halfWidth = 1f
    private var shift = 0f
    private var travel = 1f
    private var mirrored = false

    override fun updateTimes() {
        super.updateTimes()
        // SRC_ATOP keeps the destination's alpha, so feathered gradients only tint pixels that the
        // background fill already covers.
        paint.xfermode = if (isFeathered) PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP) else null
        if (isOneWay) {
            mirrored = true
            interpolator = Easing.LINEAR::ease
        } else {
            mirrored = false
            interpolator = Easing.LINEAR::easeYoyo
        }

        // Band width is lerped from 0.1 to 1 of the canvas. A size fraction of 0 gives 10 units
        // (half 5), and a fraction of 1 gives 100 units (half 50).
        gradientWidth = MathUtils.lerp(0.1f, 1f, size) * 100
        halfWidth = gradientWidth * 0.5f
        // Going outside starts the centre half a band left of 0 and travels the full width plus
        // one band, so the band enters and leaves completely. For example, width 20 moves the
        // centre from -10 to 110 as the eased value goes from 0 to 1. Otherwise the centre moves
        // between 0 and 100.
        if (isGoOutside) {
            shift = -halfWidth
            travel = 100 + gradientWidth
        } else {
            shift = 0f
            travel = 100f
        }
    }

    /**
     * Paints one band centred at location. When feathered, the band fades from curColor at its
     * centre to the alt colour at each half-width edge. The branches are split by where the band
     * meets an edge, and centres below -halfWidth or at or beyond 100 + halfWidth draw nothing.
     */
    private fun drawSegment(canvas:Canvas, primaryColor: Color2, curColor: Color2, location: Float) {
        val secondaryArgb = curColor.altArgb()
        val colorArgb = curColor.argb()
        // Wraparound happens only when one-way without going outside: the part that runs off one
        // side is shown on the other side.
        val drawWraparound = isOneWay && !isGoOutside
        paint.color = colorArgb
        if (isFeathered) {
            // The centre is just left of the canvas, so only the right half shows, fading from the
            // colour at the centre to the alt colour.
            if (location >= -halfWidth && location < 0) {
                paint.shader =
                    LinearGradient(
                        location, 0f, location + halfWidth, 0f, colorArgb,
                        secondaryArgb,
                        Shader.TileMode.CLAMP
                    )
                canvas.drawRect(0f, 0f, location + halfWidth, 100f, paint)
            } else if (location >= 0 && location < halfWidth) {
                // The centre is within half a band of the left edge. outNorm is 0 at the edge and
                // 1 at halfWidth, and the colour at x = 0 has its alpha scaled by 1 - outNorm. For
                // example, halfWidth 25 and location 10 give outNorm 0.4, edge alpha ×0.6 and a
                // centre stop at 10/35 ≈ 0.29.
                val outNorm = location / halfWidth
                val edgeArgb = ArgbEvaluator.evaluate(
                    curColor,
                    curColor, outNorm, clamp = false).scaleAlpha(1 - outNorm)
                paint.shader =
                    LinearGradient(
                        0f, 0f, location + halfWidth, 0f,
                        intArrayOf(edgeArgb, colorArgb, secondaryArgb),
                        floatArrayOf(0f, location / (location + halfWidth), 1f),
                        Shader.TileMode.CLAMP
                    )
                canvas.drawRect(0f, 0f, location + halfWidth, 100f, paint)
                if (drawWraparound) {
                    // The part hidden beyond the left edge reappears at the right, from location +
                    // 100 - halfWidth to 100, fading back to the edge colour. With the numbers
                    // above, it covers 85 to 100.
                    paint.shader =
                        LinearGradient(
                            location + 100 - halfWidth, 0f, 100f, 0f, secondaryArgb, edgeArgb,
                            Shader.TileMode.CLAMP
                        )
                    canvas.drawRect(location + 100 - halfWidth, 0f, 100f, 100f, paint)
                }
            } else if (location >= halfWidth && location < 100 - halfWidth) {
                // colors is a shared array overwritten on each call. The fixed stops put the full
                // colour in the middle of the band and the alt colour at both ends.
                colors[0] = secondaryArgb
                colors[1] = colorArgb
                colors[2] = secondaryArgb
                paint.shader =
                    LinearGradient(
                        location - halfWidth, 0f, location + halfWidth, 0f, colors,
                        stops,
                        Shader.TileMode.CLAMP
                    )
                canvas.drawRect(location - halfWidth, 0f, location + halfWidth, 100f, paint)
            } else if (location >= 100 - halfWidth && location <= 100f) {
                // Mirror of the left-edge case: the end colour's alpha is scaled by 1 - (100 -
                // location)/halfWidth, which is full at location 100 and zero at 100 - halfWidth.
                // For example, halfWidth 25 and location 90 give ×0.6 and a centre stop at 25/35 ≈
                // 0.71.
                val outCol = intArrayOf(secondaryArgb, colorArgb,
                    ArgbEvaluator.evaluate(
                        curColor,
                        curColor, (100 - location) / halfWidth, clamp = false).scaleAlpha(1 - (100 - location) / halfWidth)
                )
                paint.shader =
                    LinearGradient(
                        location - halfWidth, 0f, 100f, 0f, outCol,
                        floatArrayOf(0f, halfWidth / (100 - location + halfWidth), 1f),
                        Shader.TileMode.CLAMP
                    )
                canvas.drawRect(location - halfWidth, 0f, 100f, 100f, paint)
                if (drawWraparound) {
                    // The hidden remainder is drawn at the left, from 0 to location - 100 +
                    // halfWidth (15 in the example), going from the faded edge colour to the alt
                    // colour.
                    paint.shader =
                        LinearGradient(
                            0f, 0f, location - 100f + halfWidth, 0f, outCol[2], secondaryArgb,
                            Shader.TileMode.CLAMP
                        )
                    canvas.drawRect(0f, 0f, location - 100f + halfWidth, 100f, paint)
                }
            } else if (location > 100f && location < 100f + halfWidth) {
                // Reached only with the centre past the right edge. The trailing part from
                // location - halfWidth to 100 fades toward curColor, whose alpha drops to zero as
                // location reaches 100 + halfWidth.
                paint.shader =
                    LinearGradient(
                        location - halfWidth, 0f, 100f, 0f,
                        secondaryArgb, curColor.scaleAlpha(1 - (location - 100f) / halfWidth), Shader.TileMode.CLAMP
                    )
                canvas.drawRect(location - halfWidth, 0f, 100f, 100f, paint)
            }
        } else {
            // Without feathering, the band is one flat rectangle of the full width. Drawing
            // outside the canvas bounds is clipped.
            paint.shader = null
            canvas.drawRect(location - halfWidth, 0f, location + halfWidth, 100f, paint)
            // The copy is shifted by 100 toward the hidden side, so a band straddling one edge
            // shows on both edges.
            if (drawWraparound) {
                if (location < halfWidth) {
                    canvas.drawRect(
                        location - halfWidth + 100, 0f, location + halfWidth + 100, 100f,
                        paint
                    )
                } else if (location > 100 - halfWidth) {
                    canvas.drawRect(
                        location - halfWidth - 100f, 0f, location + halfWidth - 100f, 100f,
                        paint
                    )
                }
            }
        }
    }

    override fun drawFrame(
        elapsedTime: Long,
        deltaTRatio: Float,
        matrix: Bitmap,
        canvas: Canvas
    ) {
        // Colour 0 fills the background, and colours 1 to n-1 each get a band.
        val overlay = getColour(0)
        canvas.drawColor(overlay.argb())
        val n = colourArray.size
        // m spaces the bands evenly over one cycle. Three colours give m = 0.5, so band 1 runs at
        // phase t and band 2 at t + 0.5, wrapped mod 1. With a single colour m is infinite, but
        // the loop body never runs.
        val m = 1.0f / (n-1)
        for (p in 1 until n) {
            val phase = (m * (p-1) + deltaTRatio) % 1.0f
            drawSegment(
                canvas, overlay, getColour(p),
                shift + travel * interpolator.invoke(phase)
            )
        }
    }

    override val defaultColours: ArrayList<Color2>
        get() {
            return arrayListOf(ArgbEvaluator.primaryColour(), ArgbEvaluator.secondaryColour())
        }
}

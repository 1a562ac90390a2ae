/*
 * Fills the canvas with concentric rings centred on it that step through the configured colours
 * and move outward as level rises. updateTimes turns the size and gradient parameters into a ring
 * width s and a blend width d, and it sizes a square covering the canvas. drawFrame builds
 * matching colour and stop lists for one RadialGradient from level, s and d, then fills that
 * square.
 */
package effects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader

import effect.EffectType
import effect.IntParameter
import effect.Parameter
import effect.copyAll

import app.calendar.ArgbEvaluator
import app.calendar.MathUtils

import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication

import colour.Color2

class BurstEffect (id: Long, name: String, level: Float, parameters: List<Parameter>?) : MatrixEffect(id, EffectType.MATRIX_BURST, name, level, parameters) {

    companion object {
        private fun buildParameterList(size: Int, gradient: Int): List<Parameter> {
            return listOf(
				IntParameter(ArcolisDesignerApplication.instance.getString(R.string.Size), value = size),
				IntParameter(ArcolisDesignerApplication.instance.getString(R.string.Gradient), value = gradient))
        }

        /**
         * Defaults are size 20 and gradient 0 when a string is null or unparsable.
         */
        fun parseParameters(size: String? = null, gradient: String? = null): List<Parameter> {
            return buildParameterList(IntParameter.parseIntOrDefault(size, 20), IntParameter.parseIntOrDefault(gradient, 0))
        }
    }

    constructor(id: Long, name: String, level: Float, paramStringValues: Array<String>) : this(id, name, level, parseParameters(paramStringValues.getOrNull(0), paramStringValues.getOrNull(1)))

    private val burstSize: Float
        get() = getPercentFraction(0, 20)

    private val gradientOffset: Float
        get() = getPercentFraction(1, 0)

    private var radius = 0f
    private var s = 1f
    private var d = 0f
    private val paint = Paint()

    init {
        paint.style = Paint.Style.FILL
        updateTimes()
    }

    override fun copy(): BurstEffect {
        return BurstEffect(id, name, level, parameters?.copyAll())
            .also { it.copyTimingFrom(this) }
    }

    override fun updateTimes() {
        super.updateTimes()
        // s is the width of one ring, blend included, as a fraction of the gradient radius.
        s = MathUtils.lerp(0.1f, 1.0f, burstSize)
        // For a fraction in 0..1, d stays between 0.001 and s - 0.001, so drawFrame never divides
        // by zero and every ring keeps a solid part.
        d = MathUtils.lerp(0.001f, s - 0.001f, gradientOffset)
		// A radius of 50·√2 ≈ 70.7 reaches the canvas corners from its centre, and bounds becomes
		// the square -20.7..120.7.
		radius = updateBounds(50f)
    }

    override val defaultColours: ArrayList<Color2>
        get() = arrayListOf(ArgbEvaluator.secondPreset(), ArgbEvaluator.thirdPreset())

    override fun drawFrame(time: Long, level: Float, bitmap:Bitmap, canvas:Canvas) {
		val count = colourCount
		val c = ArrayList<Int>(count * 3 + 2)
		val p = ArrayList<Float>(count * 3 + 2)
		// The integer part of l picks the innermost colour, and the fraction scaled by s shifts
		// the rings outward; with 2 colours, level 0.3 and s 0.28, l is 0.6, n is 0 and r is
		// 0.168.
		val l = count * level
		var n = l.toInt()
		val r = (l - n) * s
        p += 0.0f
        var position: Float
        // When the offset falls inside the first blend, the centre gets a mix of colours n-1 and n
        // at weight r / d and pure colour n-1 starts at r; otherwise the centre is solid colour n
        // out to r - d, then blends until r.
        if (r in 0f..d) {
            c += ArgbEvaluator.evaluateRGB(getColour(n - 1), getColour(n), r / d, useRgb = true).argb()
            n--
            c += getColour(n).argb()
            p += r
            position = r + (s - d)
        }
        else {
            c += getColour(n).argb()
            position = r - d
        }
        // Alternate solid bands of size s - d with blends of size d, moving outwards through the colours
        while (true) {
            // Each pass adds one entry to both lists per colour it adds, keeping colours and stops
            // the same length as RadialGradient requires; stops only rise because s - d and d are
            // positive.
            if (position >= 1f) {
                c += getColour(n).argb()
                p += 1.0f
                break
            }
            c += getColour(n).argb()
            p += position
            val next = position + d
            // A blend cut off by the outer edge ends at stop 1 with the mix reached there,
            // weighted by (next - 1) / d in the same way as the centre case.
            if (next >= 1f) {
                c += ArgbEvaluator.evaluateRGB(getColour(n - 1), getColour(n), (next - 1f) / d, useRgb = true).argb()
                p += 1.0f
                break
            }
            n--
            c += getColour(n).argb()
            p += next
            position = next + (s - d)
        }
        // The stops end at 1, so the rings fill the circle that reaches the canvas corners.
        paint.shader = RadialGradient(50.0f, 50.0f, radius, c.toIntArray(), p.toFloatArray(), Shader.TileMode.CLAMP)
        canvas.drawRect(bounds, paint)
	}
}

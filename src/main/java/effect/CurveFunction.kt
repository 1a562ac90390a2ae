/*
 * Maps a phase in 0..1 to a blend amount for the curve effect. Each constant supplies its own
 * formula and a string resource for its label, and its key is the constant name.
 */
package effect

import android.content.Context
import app.calendar.MathUtils
import com.gartaro.arcolis.R
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow

enum class CurveFunction(private val label: Int) : EffectValue {

    SINE(R.string.Sine) {
        override fun getResult(phase: Float) =
            0.5f - cos(phase * (2 * PI).toFloat()) * 0.5f

    },
    SAW(R.string.Saw) {
        override fun getResult(phase: Float) = phase
    },
    INVERSE_SAW(R.string.Inv_Saw) {
        override fun getResult(phase: Float) = 1f - phase
    },
    SQUARE(R.string.Square) {
        override fun getResult(phase: Float) = if (phase < .5f) 1f else 0f
    },
    TRIANGLE(R.string.Triangle) {
        override fun getResult(phase: Float) =
            if (phase < .5f) {
                phase * 2f
            } else {
                1f - (phase - 0.5f) * 2f
            }

    },
    /**
     * With peak 4, the cubic gives 0 at phase 0, 0.5 at phase 0.5 and 1 at phase 1.
     */
    TANGENT(R.string.Tangent) {
        override fun getResult(phase: Float) =
            0.5f + MathUtils.cube(phase - 0.5f) * peak
    },
    /**
     * High only during the first 5 percent of the cycle.
     */
    STROBE(R.string.Strobe) {
        override fun getResult(phase: Float) = if (phase < .05f) 1f else 0f
    };

    override val key: String
        get() = name

    override fun getLabel(context: Context): String {
        return context.getString(label)
    }

    abstract fun getResult(phase: Float): Float

    companion object {
        val peak = 2f.pow(2f)
    }

}

/*
 * Lists easing curves that remap progress in [0, 1], each with a localized label and its enum name
 * as key. The accelerate variants raise f to a power and the square, cube and tesseract decelerate
 * variants take the matching root, so every curve maps 0 to 0 and 1 to 1.
 */
package effect

import android.content.Context
import androidx.annotation.StringRes
import com.gartaro.arcolis.R
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

enum class Easing constructor(
    @StringRes private val labelRes: Int
) :
    EffectValue {

    LINEAR(R.string.Linear) {
        override fun ease(f: Float) = f
    },
    SINE(R.string.Sine) {
        // Half-cosine curve: 0 at 0, 0.5 at 0.5, 1 at 1, and slow at both ends.
        override fun ease(f: Float) = 0.5f - cos(f * PI).toFloat() * 0.5f
    },
    SINE_DECELERATE(R.string.Sine_Decelerate) {
        override fun ease(f: Float): Float = sin(PI.toFloat() * .5f * f)
    },
    SQUARE_ACCELERATE(R.string.Square_Accelerate) {
        override fun ease(f: Float) = f * f
    },
    SQUARE_DECELERATE(R.string.Square_Decelerate) {
        // The root curves return NaN for f below 0.
        override fun ease(f: Float) = sqrt(f.toDouble()).toFloat()
    },
    CUBE_ACCELERATE(R.string.Cube_Accelerate) {
        override fun ease(f: Float) = f * f * f
    },
    CUBE_DECELERATE(R.string.Cube_Decelerate) {
        override fun ease(f: Float) = f.pow(0.33333f)
    },
    TESSERACT_ACCELERATE(R.string.Tesseract_Accelerate) {
        override fun ease(f: Float) = f * f * f * f
    },
    TESSERACT_DECELERATE(R.string.Tesseract_Decelerate) {
        override fun ease(f: Float) = f.toDouble().pow(1.0 / 4.0).toFloat()
    };

    override val key
        get() = this.name

    abstract fun ease(f: Float): Float

    override fun getLabel(context: Context): String = context.getString(labelRes)

    // Eases forward over the first half and back over the second half
    fun easeYoyo(f: Float): Float {
        // E.g. f = 0.25 and f = 0.75 both ease 0.5, and f = 1 eases 0.
        return if (f <= 0.5f) ease(f * 2f) else ease(1f - (f - 0.5f) * 2f)
    }

}

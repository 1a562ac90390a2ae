/*
 * Catalogues the selectable effects and gives each an icon, a localized name, a head count, a tail
 * length and a list of colour parameters. Most entries share the matrix icon. The companion lists
 * group the matrix entries for callers, and only the second list holds the camera entry.
 */
package effect

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.gartaro.arcolis.R
import effects.BouncingEffect
import effects.BurstEffect
import effects.KnightRiderEffect
import effects.MatrixCameraEffect
import effects.MatrixFireEffect
import effects.MatrixGraphEffect
import effects.MatrixRainEffect
import effects.MatrixSweepEffect
import effects.RandomFillEffect
import effects.SweepArcEffect

/**
 * headCount and tailLength default to 1 and 7, so an entry that passes fewer positional values
 * takes those defaults; e.g. STATIC_COLOUR_BASIC passes only a head count of 1 and keeps a tail of
 * 7.
 */
enum class EffectType constructor(
    @DrawableRes val iconRes: Int, @StringRes private val nameRes: Int,
    val headCount: Int = 1, val tailLength: Int = 7,
    val colourOptions: List<Parameter>? = null
) {

    /**
     * Each colourOptions list comes from the effect's own factory call while the enum initialises,
     * so each factory runs once per entry, and a factory that throws makes loading the whole enum
     * fail.
     */
    STATIC_COLOUR_BASIC(R.drawable.ic_static, R.string.effect_default_name_basic_static_colour, 1,
        colourOptions = StaticBasicEffect.parseParameters()),

    /**
     * Rainbow and chaser keep both defaults: one head and a tail of 7.
     */
    DYNAMIC_COLOUR_RAINBOW(R.drawable.ic_rainbow, R.string.effect_default_name_rainbow_dynamic_colour,
        colourOptions = RainbowEffect.parseParams()),

    DYNAMIC_COLOUR_CHASER(R.drawable.ic_chaser, R.string.effect_default_name_chaser_dynamic_colour,
        colourOptions = ColourChaserEffect.parseParams()),

    /**
     * Curve sets both values, giving two heads and a tail of 2.
     */
    DYNAMIC_COLOUR_CURVE(R.drawable.ic_curve, R.string.effect_default_name_curve_dynamic_colour, 2, 2,
        colourOptions = CurveEffect.parseParams()),

    DYNAMIC_COLOUR_SPARKLER(R.drawable.ic_sparkles, R.string.effect_default_name_sparkler_dynamic_colour, 2,
        colourOptions = SparkleEffect.parseParameters()),

    /**
     * Sweep passes only its head count and relies on the default tail of 7; the matrix entries
     * after it pass both values.
     */
    MATRIX_SWEEP(R.drawable.ic_matrix, R.string.effect_default_name_matrix_sweep, 2,
        colourOptions = MatrixSweepEffect.optionsFor()),

    MATRIX_BURST(R.drawable.ic_matrix, R.string.effect_default_name_matrix_burst, 2, 7,
        colourOptions = BurstEffect.parseParameters()),

    MATRIX_BUTTERFLY(R.drawable.ic_matrix, R.string.effect_default_name_matrix_butterfly, 3, 3,
        colourOptions = SweepArcEffect.create()),

    MATRIX_KNIGHT_RIDER(R.drawable.ic_matrix, R.string.effect_default_name_matrix_knight_rider, 2, 7,
        colourOptions = KnightRiderEffect.createParams()),

    MATRIX_RANDOM_FILL(R.drawable.ic_matrix, R.string.effect_default_name_matrix_random_fill, 2, 7,
        colourOptions = RandomFillEffect.createParams()),

    MATRIX_RAIN(R.drawable.ic_matrix, R.string.effect_default_name_matrix_rain, 2, 7,
        colourOptions = MatrixRainEffect.createParams()),

    MATRIX_GRAPH(R.drawable.ic_matrix, R.string.effect_default_name_matrix_graph, 2, 7,
        colourOptions = MatrixGraphEffect.create()),

    MATRIX_BOUNCING(R.drawable.ic_matrix, R.string.effect_default_name_matrix_bouncing, 2, 7,
        colourOptions = BouncingEffect.parseParameters()),

    MATRIX_FIRE(R.drawable.ic_matrix, R.string.effect_default_name_matrix_fire, 4, 4,
        colourOptions = MatrixFireEffect.create()),

    /**
     * The camera entry has one head and a tail of 1.
     */
    MATRIX_CAMERA(R.drawable.ic_matrix, R.string.effect_default_name_matrix_camera, 1, 1,
        colourOptions = MatrixCameraEffect.defaultParameters());

    /**
     * Resolves nameRes against the given context, so the text follows that context's locale.
     */
    fun getLabel(context: Context): String = context.getString(nameRes)

    companion object {
        // Every MATRIX_ entry except the camera, in declaration order.
        val matrixEffects = listOf(
            MATRIX_SWEEP,
            MATRIX_BURST,
            MATRIX_BUTTERFLY,
            MATRIX_KNIGHT_RIDER,
            MATRIX_RANDOM_FILL,
            MATRIX_RAIN,
            MATRIX_GRAPH,
            MATRIX_BOUNCING,
            MATRIX_FIRE
        )

        val matrixEffectsWithCamera = listOf(
            MATRIX_SWEEP,
            MATRIX_BURST,
            MATRIX_BUTTERFLY,
            MATRIX_KNIGHT_RIDER,
            MATRIX_RANDOM_FILL,
            MATRIX_RAIN,
            MATRIX_GRAPH,
            MATRIX_BOUNCING,
            MATRIX_FIRE,
            MATRIX_CAMERA
        )
    }
}

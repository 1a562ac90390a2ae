/*
 * Blends between the first two colours for each result colour by a periodic curve, shifted by
 * offset and scaled by amplitude, so the strip follows the curve as progress runs from 0 to 1.
 * updateTimes precomputes one phase step per receiver. When random is off every step equals
 * phasing; when it is on, the spread values are reordered by permutationAt. applyCurve walks the
 * result colours and adds each step to the curve phase. Curve, offset and amplitude are read on
 * every updateAt, while phasing and random take effect only at the next updateTimes.
 */
package effect

import app.calendar.DefaultColours
import app.calendar.MathUtils
import app.extensions.blend
import colour.Color
import colour.ColourValue
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication

class CurveEffect(
    id: Long,
    name: String,
    level: Float,
    parameters: List<Parameter>?
) : TimedEffect(id, EffectType.DYNAMIC_COLOUR_CURVE, name, level, parameters) {

    /**
     * Five stored strings map by position to curve, offset, amplitude, phasing and random; missing
     * positions become null.
     */
    constructor(
        id: Long,
        name: String,
        level: Float,
        paramStringValues: Array<out String?>
    ) : this(id, name, level, parseParams(
        paramStringValues.getOrNull(0),
        paramStringValues.getOrNull(1),
        paramStringValues.getOrNull(2),
        paramStringValues.getOrNull(3),
        paramStringValues.getOrNull(4)
    ))

    companion object {
        private val DEFAULT_CURVE: CurveFunction = CurveFunction.SINE
        private fun buildParams(
            curve: CurveFunction,
            offset: Int,
            amplitude: Int,
            phasing: Int,
            random: Boolean
        ): MutableList<Parameter> {
            return mutableListOf(
                ChoiceParameter(
                    ArcolisDesignerApplication.instance.getString(R.string.Curve),
                    CurveFunction.values() as Array<EffectValue>,
                    curve
                ),
                IntParameter(ArcolisDesignerApplication.instance.getString(R.string.Offset), value = offset),
                IntParameter(ArcolisDesignerApplication.instance.getString(R.string.Amplitude), value = amplitude),
                IntParameter(ArcolisDesignerApplication.instance.getString(R.string.Phasing), 200, phasing),
                BooleanParameter(ArcolisDesignerApplication.instance.getString(R.string.Random), random)
            )
        }

        fun parseParams(
            curve: String? = null,
            offset: String? = null,
            amplitude: String? = null,
            phasing: String? = null,
            random: String? = null
        ): MutableList<Parameter> {
            return buildParams(
                ChoiceParameter.parseValue(curve, DEFAULT_CURVE),
                IntParameter.parseIntOrDefault(offset, 0),
                IntParameter.parseIntOrDefault(amplitude, 100),
                IntParameter.parseIntOrDefault(phasing, 0),
                BooleanParameter.parseBoolean(random)
            )
        }
    }

    private val offset: Float get() = getPercentFraction(1, 0)
    private val amplitude: Float get() = getPercentFraction(2, 100)
    private val curve: CurveFunction get() = getListParameter(0, DEFAULT_CURVE) as CurveFunction
    private val phasing: Float get() = getPercentFraction(3, 0)
    private val random: Boolean get() = getBooleanParameter(4, false)

    /**
     * Phase steps, one value per output colour; each is scaled by 1 / colour count
     * and added to the curve phase for the next output colour
     */
    private var values: List<Float> = listOf(0f)
    override val defaultColours: ArrayList<Color> get() = arrayListOf(DefaultColours.white, DefaultColours.curveEnd)

    init {
        updateTimes()
    }

    private fun applyCurve(
        curve: Function1<Float, Float>,
        offset: Float,
        amplitude: Float,
        values: List<Float>,
        phase: Float, //0->1
        colours: Array<ColourValue>
    ) {
        // Returns early when there are no source colours or no output colours; otherwise colours 0
        // and 1 are the two ends of the blend.
        val sourcesSize = colourArray.size
        val styles = colours.size
        if (sourcesSize == 0 || styles == 0) {
            return
        }
        val first = getColour(0)
        val last = getColour(1)
        val styleStep: Float = 1f / styles
        // Starting at phase, each output advances the phase by values[i] / styles, wrapping at 1,
        // so values needs at least as many entries as there are output colours. Example: 4
        // outputs, every step 0.5 and phase 0.1 give phases 0.1, 0.225, 0.35 and 0.475.
        var gradient: Float = phase
        for ((i, resultStyle) in colours.withIndex()) {
            // The blend amount is clamped to 0..1. With SINE, offset 0 and amplitude 1, phase 0
            // gives 0 and the output takes the first colour; phase 0.5 gives 1 and the output
            // takes the second.
            first.blend(
                last,
                (offset + curve.invoke(gradient) * amplitude).coerceIn(0f, 1f),
                colours[i]
            )
            gradient = (gradient + values[i] * styleStep) % 1f
        }
    }

    override fun updateTimes() {
        super.updateTimes()
        // In random mode the step lies between 0.4 and 2.0 as phasing goes from 0 to 1, and its
        // multiples are reordered by the value permutationAt returns for each. Otherwise every
        // step equals phasing, so phasing 0 gives every output the same colour.
        values = if (random) {
            val step: Float = MathUtils.lerp(40 / 100f, 200 / 100f, phasing)
            val list: FloatArray = FloatArray(totalLength) { step * it }
            list.sortedBy { MathUtils.permutationAt(it) }
        } else {
            (List(totalLength) { i ->
                phasing

            })
        }
    }

    public override fun updateAt(time: Long, progress: Float) {
        // progress is used directly as the starting phase, so the pattern moves through one full
        // curve period per cycle.
        applyCurve(curve::getResult, offset, amplitude, values, progress, getResultColours())
    }

    public override fun copy(): CurveEffect {
        var effect =
            CurveEffect(id, name, level, parameters?.copyAll())
        effect.copyTimingFrom(this)
        return effect
    }
}

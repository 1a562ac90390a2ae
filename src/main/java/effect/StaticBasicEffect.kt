/*
 * Colours a row of lights with a fixed spread of the effect colours, chosen by a Pattern parameter
 * and an optional fade between neighbouring colours. parseParameters turns stored text into the
 * pattern and fade parameters, in that order, and the private getters read them back by index 0
 * and 1. applyColours asks the current Pattern for each light's colour. getColourAt handles the
 * degenerate counts before any pattern maths runs, and interpolateColour turns the pattern's
 * fractional colour position into a colour.
 */
package effect

import android.content.Context
import app.calendar.ArgbEvaluator
import colour.Color2
import colour.ColourValue
import app.extensions.blend
import app.extensions.getOrDefaultColour
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import kotlin.math.abs
import kotlin.math.roundToInt

class StaticBasicEffect : AnimatedEffect {
    companion object {
        /**
         * A getter, so it reads DEFAULT_PATTERN at call time even though that field is declared
         * after it.
         */
        val defaultPattern get() = DEFAULT_PATTERN
        private val DEFAULT_PATTERN = Pattern.FIRST_TO_LAST

        private fun buildParameters(
            pattern: Pattern,
            fade: Boolean
        ): List<Parameter> {
            val context = ArcolisDesignerApplication.instance
            val patternName = context.getString(R.string.Pattern)
            // All five Pattern constants are the offered choices, in declaration order.
            val options = Pattern.values() as Array<EffectValue>
            val fadeName = context.getString(R.string.Fade)
            return listOf(
                ChoiceParameter(
                    patternName,
                    options = options,
                    value = pattern
                ),
                BooleanParameter(
                    fadeName,
                    value = fade
                )
            )
        }

        /**
         * A pattern name such as "OUTWARDS" is read with valueOf, else text such as "3" is read as
         * an ordinal, else FIRST_TO_LAST is kept; fade defaults to true only when absent.
         */
        fun parseParameters(pattern: String? = null, fade: String? = null): List<Parameter> {
            var parsedPattern: Pattern = defaultPattern
            if (pattern != null) {
                try {
                    parsedPattern = Pattern.valueOf(pattern)
                } catch (ex: Exception) {
                    // fall back to reading the value as an ordinal
                    try {
                        // parsedPattern still holds the default here and only serves to reach the
                        // Pattern constants; an out-of-range ordinal leaves it unchanged.
                        val enumConstants = parsedPattern.declaringJavaClass.enumConstants
                        if (enumConstants != null) {
                            enumConstants.getOrNull(pattern.toInt())?.let {
                                parsedPattern = it
                            }
                        }
                    } catch (ex: Exception) {
                    }
                }
            }
            return buildParameters(
                parsedPattern,
                fade = BooleanParameter.parseBoolean(fade, true)
            )
        }
    }

    enum class Pattern(private val labelResId: Int) : EffectValue {
        ALTERNATE(R.string.Alternate) {
            override fun computeColour(
                fade: Boolean,
                lightIndex: Int,
                lightCount: Int,
                colourArray: Array<Color2>,
                colourCount: Int
            ): Color2 {
                // Uses the light index itself as the colour index, without scaling it to the
                // colour count.
                return colourArray.getOrDefaultColour(lightIndex)
            }
        },
        FIRST_TO_LAST(R.string.First_to_Last)  {
            override fun computeColour(
                fade: Boolean,
                lightIndex: Int,
                lightCount: Int,
                colourArray: Array<Color2>,
                colourCount: Int
            ): Color2 {
                    // Spreads the colours evenly from first to last light; with 5 lights and 3
                    // colours, light 2 gives t = 1.0 and light 3 gives t = 1.5.
                    val t = lightIndex.toFloat() * (colourCount - 1) / (lightCount - 1)
                    return interpolateColour(fade, colourArray, t)
            }
        },
        LAST_TO_FIRST(R.string.Last_to_First) {
            override fun computeColour(
                fade: Boolean,
                lightIndex: Int,
                lightCount: Int,
                colourArray: Array<Color2>,
                colourCount: Int
            ): Color2 {
                // Mirror of FIRST_TO_LAST: light 0 gives t = colourCount - 1 and the last light
                // gives t = 0.
                val t = (colourCount - 1) - lightIndex * (colourCount - 1).toFloat() / (lightCount - 1)
                return interpolateColour(fade, colourArray, t)
            }
        },
        OUTWARDS(R.string.Outwards) {
            override fun computeColour(
                fade: Boolean,
                lightIndex: Int,
                lightCount: Int,
                colourArray: Array<Color2>,
                colourCount: Int
            ): Color2 {
                val midLightIndex =  0.5f * (lightCount - 1)
                // t grows with distance from the centre; with 5 lights and 3 colours the middle
                // light gives 0 and both ends give 2. getColourAt ensures at least two lights
                // here, so midLightIndex is never 0.
                val t = abs(lightIndex - midLightIndex) * (colourCount - 1) / midLightIndex
                return interpolateColour(fade, colourArray, t)
            }
        },
        INWARDS(R.string.Inwards)  {
            override fun computeColour(
                fade: Boolean,
                lightIndex: Int,
                lightCount: Int,
                colourArray: Array<Color2>,
                colourCount: Int
            ): Color2 {
                val midLightIndex =  0.5f * (lightCount - 1)
                // Reverse of OUTWARDS: the ends map to colour 0 and the centre to colourCount - 1.
                val t = (colourCount - 1) -abs(lightIndex - midLightIndex) * (colourCount - 1) / midLightIndex
                return interpolateColour(fade, colourArray, t)
            }
        };

        protected abstract fun computeColour(
            fade: Boolean,
            lightIndex: Int,
            lightCount: Int,
            colourArray: Array<Color2>,
            colourCount: Int
        ): Color2


        override val key: String get() = name
        override fun getLabel(context: Context): String = context.getString(labelResId)
        fun getColourAt(
            fade: Boolean,
            lightIndex: Int,
            lightCount: Int,
            colourArray: Array<Color2>,
            colourCount: Int
        ): Color2 {
            // Only at least 2 lights and 2 colours reach computeColour, which keeps every divisor,
            // lightCount - 1 or midLightIndex, above zero.
            return if (lightCount == 0 || colourCount == 0)
                ArgbEvaluator.transparent
            else when {
                lightCount == 1 || colourCount == 1 -> {
                    colourArray[0]
                }
                else -> computeColour(
                    fade,
                    lightIndex,
                    lightCount,
                    colourArray,
                    colourCount
                )
            }
        }

        protected fun interpolateColour(
            fade: Boolean,
            colourArray: Array<Color2>,
            t: Float
        ): Color2 =
            if (fade) {
                // With fade, the whole part of t picks a colour and the fraction blends toward the
                // next, so t = 1.5 is halfway between colours 1 and 2; without fade, t is rounded
                // with ties going up, so 1.5 gives colour 2.
                val index = t.toInt()
                colourArray.getOrDefaultColour(index)
                    .blend(colourArray.getOrDefaultColour(index + 1), t % 1f)
            }
            else
                colourArray.getOrDefaultColour(t.roundToInt())
    }

    /**
     * Indices 1 and 0 match the order in which buildParameters creates the fade and pattern
     * parameters.
     */
    private fun isFadeEnabled() = getBooleanParameter(1, true)
    private fun getPattern(): Pattern = getListParameter(0, DEFAULT_PATTERN) as Pattern

    constructor(
        id: Long,
        name: String,
        level: Float,
        parameters: List<Parameter>?
    ) : super(id, EffectType.STATIC_COLOUR_BASIC, name, level, parameters)

    constructor(
        id: Long,
        name: String,
        level: Float,
        paramStringValues: Array<String>
    ) : this(
        id, name, level,
        parseParameters(
            paramStringValues.elementAtOrNull(0),
            paramStringValues.elementAtOrNull(1)
        )
    )

    init {
        updateTimes()
    }

    override fun copy() =
        StaticBasicEffect(id, name, level, parameters?.copyAll())
            .apply {
                copyFrom(this@StaticBasicEffect)
            }

    override fun applyColours(outputLightsColours: Array<ColourValue>) {
        val lightCount = outputLightsColours.size
        val colourArray = colourArray
        val colourCount = colourCount
        // Pattern and fade are looked up again for each light, while the colour list and count are
        // read once above.
        for (i in outputLightsColours.indices) {
            outputLightsColours[i].set(
                getPattern().getColourAt(
                    isFadeEnabled(),
                    i, lightCount,
                    colourArray, colourCount
                )
            )
        }
    }
}

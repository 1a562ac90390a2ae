/*
 * Schedules sparkles across a row of lights, then on each frame blends each light from the first
 * colour toward its brightest active sparkle. updateTimes rebuilds sparkleRows, one list per
 * light, from the timing and from the size, feather, fade-in and fade-out parameters (indices 0 to
 * 3). updateAt then reads those rows with the cycle progress, so updateTimes must run first, as
 * the init block does.
 */
package effect

import app.calendar.ArgbEvaluator
import app.calendar.MathUtils
import app.extensions.blend
import colour.Color2
import app.extensions.getCircular
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import kotlin.math.ceil

class SparkleEffect : TimedEffect {

    /**
     * One light's part of one sparkle: the progress where it peaks, its peak brightness from the
     * ramp, and the colour it blends toward.
     */
    class SparkPoint(val position: Float, val brightness: Float, val colour: Color2)
    override val defaultColours: ArrayList<Color2>
        get() = arrayListOf(ArgbEvaluator.black, ArgbEvaluator.white)

    override fun copy() =
        SparkleEffect(id, name, level, parameters?.copyAll())
            .apply {
                copyTimingFrom(this@SparkleEffect)
            }

    private var sparkleRows: ArrayList<ArrayList<SparkPoint>>? = null
    private var stepWidth = 1f
    private var sparkleWidth = 1f
    private var sparkleProfile = floatArrayOf()

    constructor(
        id: Long,
        name: String,
        level: Float,
        parameters: List<Parameter>?
    ) : super(id, EffectType.DYNAMIC_COLOUR_SPARKLER, name, level, parameters)

    constructor(
        id: Long,
        name: String,
        level: Float,
        paramStringValues: Array<String>
    ) : this(
        id, name, level,
        parseParameters(
            paramStringValues.elementAtOrNull(0),
            paramStringValues.elementAtOrNull(1),
            paramStringValues.elementAtOrNull(2),
            paramStringValues.elementAtOrNull(3)
        )
    )

    init {
        updateTimes()
    }

    /**
     * Gets the width of the fade-in of the sparkle
     */
    private fun fadeInWidth() = 0.5f * getPercentFraction(2, 10)

    /**
     * Gets the width of the fade-out of the sparkle
     */
    private fun fadeOutWidth() = 0.5f * getPercentFraction(3, 100)

    /**
     * Gets the amount of feathering at the edge of the sparkle
     */
    private fun featherAmount() = getPercentFraction(1, 0)

    /**
     * Gets the size of each sparkle, as a fraction of the lights
     */
    private fun sparkleDensity() = getPercentFraction(0, 0)

    /**
     * Updates the sparkleRows ArrayList to have the right number of rows, all emptied
     */
    private fun ArrayList<ArrayList<SparkPoint>>.resizeRows(to: Int) {
        // Both branches leave exactly to empty rows; 5 rows resized to 3 drops indices 4 and 3,
        // while 3 rows resized to 5 gains two.
        if (size > to) {
            for (i in lastIndex downTo to) {
                removeAt(i)
            }
            for (row in this) {
                row.clear()
            }
        } else {
            for (row in this) {
                row.clear()
            }
            for (i in size until to) {
                add(i, arrayListOf())
            }
        }
    }

    override fun updateTimes() {
        super.updateTimes()
        val rows = sparkleRows ?: arrayListOf<ArrayList<SparkPoint>>().also {
            sparkleRows = it
        }
        rows.resizeRows(totalLength)
        if (totalLength < 1) return

        // Lights one sparkle covers: 8 lights with a size fraction of 0.6 give (0.6 * 7).toInt() +
        // 1 = 5, and size 0 gives 1.
        val sparkleLength = (sparkleDensity() * (totalLength - 1)).toInt() + 1
        sparkleProfile = createRampProportions(sparkleLength, featherAmount())

        // Start lights where the whole sparkle fits: 8 - 5 + 1 = 4.
        val useableLength = totalLength - sparkleLength + 1

        // Equals the smaller of 1 / useableLength and 40 / speedFactor; 4 start lights and
        // speedFactor 8 give 0.25, which spaces the starts evenly over the cycle.
        stepWidth = minOf(speedFactor / useableLength, 40f) / speedFactor
        // Time each sparkle holds full brightness, as a fraction of the cycle.
        sparkleWidth = 40 / speedFactor
        // start lights in a pseudo-random order
        val permutation = List(useableLength) { it }.sortedWith(
                Comparator { a, b ->  MathUtils.permutation(b) - MathUtils.permutation(a)})

        // 1 / 0.25 gives 4 groups, and never fewer than 1; group g starts at g * stepWidth.
        val groupCount = (1f / stepWidth).toInt().coerceAtLeast(1)
        // Sparkles per group, so that the groups cover every start light; 4 start lights over 4
        // groups give 1 each.
        val streamLength =  ceil(  useableLength.toFloat() / groupCount  ).toInt()

        for (groupIndex in 0 until groupCount) {
            val startIndex = groupIndex * stepWidth
            for (streamIndex in 0 until streamLength) {
                // Streams are spaced evenly through permutation and shifted by groupIndex, so with
                // one stream per group, group g uses permutation entry g.
                val sparkIndex = permutation.getCircular( (streamIndex * permutation.size / streamLength) + groupIndex )
                for (sparkTime in 0 until sparkleLength) {
                    // The row index never passes totalLength - 1. Colours from index 1 onward
                    // cycle per group, because colour 0 is the base in updateAt. With a single
                    // colour, the sparkles use colour 0.
                    rows[sparkIndex + sparkTime].add(SparkPoint(
                        position = startIndex,
                        brightness = sparkleProfile[sparkTime],
                        colour = getColour(if (colourArray.size > 1) groupIndex % (colourArray.size - 1) + 1 else 0)))
                }
            }
        }
    }

    override fun updateAt(time: Long, progress: Float) {
        val baseColour = getColour(0)
        for (row in sparkleRows!!.withIndex()) {
            // Rows beyond the output colours have no slot to write to.
            if (row.index >= getResultColours().size) {
                break
            }
            var mostIntenseBrightness = 0f
            var mostIntenseColour: Color2? = null
            for (s in row.value) {
                val sparkleMid = s.position
                val sparkleEnd = sparkleMid + sparkleWidth
                val sparkleStart = sparkleMid - fadeInWidth()
                val sparkleFinish = sparkleEnd + fadeOutWidth()
                // handle wrap-around past either end of the cycle
                val effectiveProgress = when {
                    // A sparkle at position 0 begins its fade-in below 0, so progress 0.98, past
                    // its finish, is read as -0.02 and lands in that fade-in.
                    sparkleStart < 0 -> if (progress > sparkleFinish) progress - 1 else progress
                    sparkleFinish > 1 -> if (progress < sparkleStart) progress + 1 else progress
                    else -> progress
                }
                // Rises from 0 over the fade-in, holds the point's brightness for sparkleWidth,
                // then falls to 0 over the fade-out.
                val brightness = when {
                    effectiveProgress <= sparkleStart -> 0f
                    effectiveProgress < sparkleMid -> MathUtils.remap(0f, sparkleStart, s.brightness, sparkleMid, effectiveProgress)
                    effectiveProgress < sparkleEnd -> s.brightness
                    effectiveProgress < sparkleFinish -> MathUtils.remap(s.brightness, sparkleEnd, 0f, sparkleFinish, effectiveProgress)
                    else -> 0f
                }
                // Where sparkles overlap on a light, only the brightest one sets its colour.
                if (brightness > mostIntenseBrightness) {
                    mostIntenseBrightness = brightness
                    mostIntenseColour = s.colour
                }
            }
            if (mostIntenseBrightness > 0f) {
                // mostIntenseColour is set whenever the brightness is positive, so it is non-null
                // here; the base colour is blended toward it by that brightness into this light's
                // result.
                baseColour.blend(mostIntenseColour!!, mostIntenseBrightness, getResultColours()[row.index])
            } else {
                getResultColours()[row.index].set(baseColour)
            }
        }
    }

    companion object {
        private fun buildParameters(size: Int, feather: Int, fadeIn: Int, fadeOut: Int): List<Parameter> {
            val context = ArcolisDesignerApplication.instance
            val sizeName = context.getString(R.string.Size)
            val featherName = context.getString(R.string.Feather)
            val fadeInName = context.getString(R.string.Fade_in)
            val fadeOutName = context.getString(R.string.Fade_out)
            return listOf(
                IntParameter(sizeName, value = size),
                IntParameter(featherName, value = feather),
                IntParameter(fadeInName, value = fadeIn),
                IntParameter(fadeOutName, value = fadeOut)
            )
        }

        /**
         * Missing or non-numeric texts become 0, 0, 10 and 100, the same defaults the getters use
         * for indices 0 to 3.
         */
        fun parseParameters(density: String? = null, feather: String? = null, fadeIn: String? = null, fadeOut: String? = null): List<Parameter> {
            return buildParameters(
                IntParameter.parseIntOrDefault(density, 0),
                IntParameter.parseIntOrDefault(feather, 0),
                IntParameter.parseIntOrDefault(fadeIn, 10),
                IntParameter.parseIntOrDefault(fadeOut, 100)
            )
        }
    }
}

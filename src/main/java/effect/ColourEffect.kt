package effect

import colour.Color2
import colour.ColourValue
import app.calendar.ArgbEvaluator
import app.extensions.blend
import app.extensions.getOrDefault
import app.extensions.getOrDefaultColour
import app.calendar.MathUtils
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

/**
 * Superclass for all colour-based LED effects.
 */
abstract class ColourEffect protected constructor (id: Long, type: EffectType, name: String,
                                                   level: Float, parameters: List<Parameter>?
) : BaseEffect(id, type, name, level, parameters) {

    /** The colour set of this effect. May be set to empty, but will not be null. */
    var colours = arrayListOf<Color2>(ArgbEvaluator.defaultColour())
        /**
         * Replaced only through setColours, which also rebuilds colourArray.
         */
        private set

    /**
     * An array copy of [colours] to allow for optimised iteration.
     */
    protected var colourArray = colours.toTypedArray()
        /**
         * This is a snapshot. It goes stale unless refreshColourArray runs after colours changes.
         */
        private set

    /**
     * The receivers last passed to [setReceiverColours].
     */
    private var receiverColours = ArrayList<FixtureColourSet>(0)

    /**
     * Proxy for [receiverColours] to allow for optimised iteration.
     */
    private var resultColours = emptyArray<ColourValue>()

    /**
     * The default colour set for an effect.
     */
    open val defaultColours: ArrayList<Color2>
        get() = arrayListOf<Color2>(ArgbEvaluator.defaultColour())

    /**
     * The number of colours in [colours].
     */
    protected val colourCount: Int
        get() = colours.size

    final override fun updateTime(time: Long) {
        // With no receivers there is nothing to write, so the subclass update is skipped entirely.
        if (resultColours.isNotEmpty()) {
            update(time)
        }
    }

    /**
     * Copy the timing, fixtures and colour values from another effect into this instance.
     */
    fun copyColoursFrom(otherEffect: ColourEffect) {
        super.copyFrom(otherEffect)
        // Skipping the update here leaves recalculation to the caller, as in copyFrom.
        setColours(otherEffect.colours, update = false)
    }

    /**
     * Creates a series of proportion coefficients for a FloatArray on the effect size. Each
     * coefficient corresponds to an index in the FloatArray. A `rampProportion` of 0 returns
     * coefficients that are all 1.0; 1 or above returns a linear ramp from 0.0 -> 1.0 -> 0.0.
     */
    protected fun createRampProportions(size: Int, rampProportion: Float): FloatArray {
        // This is the ramp length in indices at each end. Example: size 10 and proportion 0.4 give
        // 2. Positions 0.5 and 1.5 rise, 8.5 and 9.5 fall, and the rest are 1. Above 1 the ramps
        // overlap and the rising branch wins, being checked first. Zero or negative gives all 1.
        val rampMultiplier = rampProportion * 0.5f * size
        return if (rampMultiplier > 0) {
            FloatArray(size) { i ->
                // we add 0.5 to sample at the centre of each index
                val position = (i + 0.5f)
                if (position < rampMultiplier) {
                    MathUtils.remap(0f, 0f, 1f, rampMultiplier, position)
                } else {
                    val leftCutoff = size - rampMultiplier
                    if (position > leftCutoff) {
                        MathUtils.remap(1f, leftCutoff, 0f, size.toFloat(), position)
                    } else {
                        1f
                    }
                }
            }
        } else {
            FloatArray(size) { 1f }
        }
    }

    /**
     * Blend a colour into [resultColours].
     *
     * @param workingLightProportions an array at least as long as [resultColours]. It is
     * cleared and then overwritten by this function.
     */
    protected fun overBlendBlock(colour: Color2, time: Float, alignment: Alignment,
                                 direction: Direction, proportions: FloatArray,
                                 edgeWrap: EdgeWrap, workingLightProportions: FloatArray,
                                 resultColours: Array<ColourValue> = this.resultColours) {
        val arrayLength = resultColours.size
        val proportionsLength = proportions.size
        val weightingsLength = workingLightProportions.size
        var index = 0

        // the weightings to apply to the colours (a value per result colour in the range [0,1]; the sum need not be 1)
        workingLightProportions.fill(0f, 0, weightingsLength)

        // This blends neighbouring proportions by fraction. Indices outside proportions read as 0,
        // which is why the loops run one step past the last index to draw the trailing partial
        // edge.
        fun fractionalProportion(idx: Int, fraction: Float) =
                proportions.getOrDefault(idx - 1, 0f) * (1f - fraction) +
                proportions.getOrDefault(idx, 0f) * fraction

        var t = time // local variable to enable reassignment
        when (direction) {
            Direction.LEFT -> {
                // we use centres for middle alignment, and the leading edge otherwise
                if (alignment != Alignment.FRONT) {
                    // Shifting by half the feature length centres it on the time. LEFT shifts up
                    // and RIGHT shifts down, because the feature trails in opposite directions.
                    t += proportionsLength * 0.5f
                }
                val leadingIdx = direction.index(t)
                // Example: t 3.25 gives index 3 and fraction 0.25, and t 3.0 gives index 2 and
                // fraction 1. The fraction lies in (0, 1].
                val fraction = direction.fraction(t)
                for (offset in 0..proportionsLength) {
                    val wrappedIdx = edgeWrap.wrap(leadingIdx - offset, arrayLength)
                    // Indices outside the array, which are possible with EdgeWrap.NONE, are
                    // dropped.
                    workingLightProportions.getOrNull(wrappedIdx)?.let {
                        val currentFractionalProportion = fractionalProportion(offset, fraction)
                        // the current proportion may be greater than the old one if we are at the
                        // edge of the feature
                        workingLightProportions[wrappedIdx] =
                            max(it, currentFractionalProportion)
                    }
                }
            }
            Direction.RIGHT -> {
                // as above, for the opposite direction
                if (alignment != Alignment.FRONT) {
                    t -= proportionsLength * 0.5f
                }
                val leadingIdx = direction.index(t)
                // Example: t 3.25 gives index 3 and fraction 0.75, and t 3.0 gives index 3 and
                // fraction 1.
                val fraction = direction.fraction(t)
                for (offset in 0..proportionsLength) {
                    val wrappedIdx = edgeWrap.wrap(leadingIdx + offset, arrayLength)
                    workingLightProportions.getOrNull(wrappedIdx)?.let {
                        val currentFractionalProportion = fractionalProportion(offset, fraction)
                        // it may be greater than the old one if we are at the edge of the feature
                        workingLightProportions[wrappedIdx] =
                            max(it, currentFractionalProportion)
                    }
                }
            }
        }
        for (resultColour in resultColours) {
            // The result is written back into the same ColourValue.
            resultColour.blend(colour, workingLightProportions[index], resultColour)
            index++
        }
    }

    /**
     * Set the target receivers.
     */
    open fun setReceiverColours(fixtureReceiverColoursList: ArrayList<FixtureColourSet>) {
        // The list is stored by reference. The flattened array holds the receivers' own
        // ColourValue objects, in fixture order, so writes to resultColours reach the receivers.
        receiverColours = fixtureReceiverColoursList
        resultColours = ArrayList<ColourValue>().apply {
            fixtureReceiverColoursList.forEach {
                this.addAll(it.colours)
            }
        }.toTypedArray()
    }

    /**
     * Set every result colour of this effect to the given colour.
     */
    protected fun fillResultColours(sourceColour: Color2) {
        for (resultColour in resultColours) {
            resultColour.set(sourceColour)
        }
    }

    /**
     * Set multiple colours for this effect.
     */
    fun setColours(newColours: Collection<Color2>?, update: Boolean = true) {
        // The values are copied into a new list, so later changes to the caller's collection are
        // not seen. Null gives an empty list.
        colours = ArrayList<Color2>(7).apply {
            if(newColours != null) {
                newColours.forEach {
                    this.add(it)
                }
            }
        }
        // This must run before updateTimes, which may read colourArray.
        refreshColourArray()
        if (update) {
            updateTimes()
        }
    }

    private fun refreshColourArray() {
        colourArray = colours.toTypedArray()
    }

    /**
     * The current colour output values of this effect. May be empty if [setReceiverColours]
     * has not been called, but will not be null.
     */
    protected fun getResultColours(): Array<ColourValue> {
        return resultColours
    }

    /**
     * Colour at [index] of [colourArray], or a default colour.
     */
    protected fun getColour(index: Int): Color2 {
        // An index past the end falls back to a default colour instead of throwing.
        return colourArray.getOrDefaultColour(index)
    }

    /**
     * Update the output colours of this effect.
     *
     * @param globalTime the time offset from the start time of this effect.
     */
    abstract fun update(globalTime: Long)

    protected enum class Direction {
        LEFT {
            override fun index(time: Float): Int = ceil(time - 1).toInt()
            override fun fraction(time: Float): Float = time - ceil(time - 1)
        },
        RIGHT {
            override fun index(time: Float): Int = floor(time).toInt()
            override fun fraction(time: Float): Float = floor(1f + time) - time
        };

        abstract fun index(time: Float): Int
        abstract fun fraction(time: Float): Float
    }

    protected enum class Alignment {
        FRONT, MIDDLE
    }

    protected enum class EdgeWrap {
        NONE {
            // Out-of-range indices pass through unchanged, and callers skip them.
            override fun wrap(index: Int, size: Int): Int = index
        },
        REPEAT {
            override fun wrap(index: Int, size: Int): Int {
                // Sizes 0 and 1 both map every index to 0.
                if (size < 2) return 0
                // Negative indices wrap from the end. Example: size 5 maps -1 to 4, -2 to 3, and
                // -6 to 4.
                return if (index >= 0) { index % size } else { (index + 1) % size + (size - 1) }
            }
        };
        abstract fun wrap(index: Int, size: Int): Int
    }

    companion object
}

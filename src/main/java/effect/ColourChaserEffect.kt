/*
 * Moves one block per colour after the first across the receivers, over a background of the first
 * colour, with each block offset in time by an equal share of the cycle. The four parameters
 * (size, feather, bounce, go outside) are read through index-based getters. updateTimes turns them
 * and totalLength into the block width, its ramp proportions, the easing, direction and wrap mode,
 * and the span the block centre travels. updateAt maps progress through that span and hands each
 * block to overBlendBlock, relying on the values cached by the last updateTimes call.
 */
package effect

import app.calendar.DefaultColours
import app.calendar.MathUtils
import colour.Color
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import kotlin.math.truncate

class ColourChaserEffect(
    id: Long,
    name: String,
    level: Float,
    parameters: List<Parameter>?
) : TimedEffect(id, EffectType.DYNAMIC_COLOUR_CHASER, name, level, parameters) {

    /**
     * Reads the four stored strings by position; getOrNull gives null for any missing position
     * instead of throwing.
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
        paramStringValues.getOrNull(3)
    ))

    private val size: Float get() = getPercentFraction(0, 30)
    private val phasing: Int get() = getPercentParameter(1, 100)
    private val feather: Float get() = getPercentFraction(1, 100)
    private val bounce: Boolean get() = getBooleanParameter(2, false)
    private val goOutside: Boolean get() = getBooleanParameter(3, false)

    /**
     * Block width in receivers, from 1 up to totalLength, recomputed in updateTimes.
     */
    private var itemCount: Int = 1
    private var offsets: FloatArray
    private var levels: FloatArray
    private var trackEase : (frameTime: Float) -> Float = Easing.LINEAR::ease
    private var repeat: EdgeWrap = EdgeWrap.NONE

    private var direction: Direction = Direction.RIGHT
    private var spreadOffset: Float = 0f
    private var spreadSize: Float = 1f

    override val defaultColours: ArrayList<Color> get() = arrayListOf(DefaultColours.white, DefaultColours.red)

    companion object {
        private fun buildParams(
            size: Int,
            feather: Int,
            bounce: Boolean,
            goOutside: Boolean
        ): MutableList<Parameter> {
            return mutableListOf(
                IntParameter(ArcolisDesignerApplication.instance.getString(R.string.Size), value = size),
                IntParameter(ArcolisDesignerApplication.instance.getString(R.string.Feather), value = feather),
                BooleanParameter(ArcolisDesignerApplication.instance.getString(R.string.Bounce), bounce),
                BooleanParameter(ArcolisDesignerApplication.instance.getString(R.string.Go_outside), goOutside)
            )
        }

        fun parseParams(
            sizeStr: String? = null,
            featherStr: String? = null,
            bounceStr: String? = null,
            goOutsideStr: String? = null
        ): MutableList<Parameter> {
            return buildParams(
                IntParameter.parseIntOrDefault(sizeStr, 30),
                IntParameter.parseIntOrDefault(featherStr, 100),
                BooleanParameter.parseBoolean(bounceStr, false),
                BooleanParameter.parseBoolean(goOutsideStr, false)
            )
        }
    }

    /**
     * offsets and levels have no initializer, so they get empty arrays here before updateTimes
     * replaces them; they stay empty when totalLength is below 1.
     */
    init {
        offsets = FloatArray(0)
        levels = FloatArray(0)
        updateTimes()
    }

    override fun updateTimes() {
        super.updateTimes()
        // With no receivers there is nothing to size, so the earlier itemCount, arrays and spread
        // values stay as they were.
        if (totalLength < 1) {
            return
        }
        // Bounce uses the yoyo easing with no wrap; otherwise the block runs left and wraps round
        // the ends unless goOutside is set.
        if (bounce) {
            trackEase = Easing.LINEAR::easeYoyo
            direction = Direction.RIGHT
            repeat = EdgeWrap.NONE
        } else {
            trackEase = Easing.LINEAR::ease
            direction = Direction.LEFT
            repeat = if (goOutside) EdgeWrap.NONE else EdgeWrap.REPEAT
        }
        // Scales size over the gaps between receivers: totalLength 11 and size 0.3 give 0.3 * 10 =
        // 3, so itemCount is 4; size 0 gives 1 and size 1 gives totalLength.
        itemCount = (size * (totalLength - 1)).toInt() + 1
        offsets = createRampProportions(itemCount, feather)
        levels = FloatArray(totalLength)
        // Example with totalLength 10 and itemCount 4: the centre travels from -2 to 12, half a
        // block beyond each edge.
        if (goOutside) {
            // let the chase run fully past both edges
            spreadOffset = -itemCount * 0.5f
            spreadSize = (totalLength + itemCount).toFloat()
        } else {
            // An odd-width bounced block is centred on half positions and its span shrinks by one,
            // so totalLength 10 gives 0.5 to 9.5; every other case runs from 0 to totalLength.
            if (bounce && MathUtils.isOdd(itemCount)) {
                spreadOffset = 0.5f
                spreadSize = totalLength - 1f
            } else {
                spreadOffset = 0f
                spreadSize = totalLength.toFloat()
            }
        }
    }

    public override fun updateAt(time: Long, progress: Float) {
        // The first colour is the background that the blocks are blended over.
        fillResultColours(getColour(0))
        // every colour after the first chases with its own section offset
        val last = colourArray.size - 1
        // With three colours last is 2 and sectionSize is 0.5, so colour 2 runs half a cycle ahead
        // of colour 1: progress 0.7 puts it at (0.7 + 0.5) % 1 = 0.2. With a single colour the
        // range 1..0 is empty and only the background is shown.
        val sectionSize: Float = 1f / last
        for (i in 1..last) {
            val startColour = getColour(i)
            val sectionStart = sectionSize * (i - 1)
            var sectionProgress = (progress + sectionStart) % 1f
            var fadeProgress = spreadOffset + spreadSize * trackEase.invoke(sectionProgress)
            if (phasing < 1) {
                // snap to whole positions
                fadeProgress = when (MathUtils.isOdd(itemCount)) {
                    true -> MathUtils.roundHalfAwayFromZero(fadeProgress)
                    false -> truncate(fadeProgress)
                }
            }
            if (getResultColours().isNotEmpty()) {
                overBlendBlock(
                    colour = startColour,
                    time = fadeProgress,
                    alignment = Alignment.MIDDLE,
                    direction = direction,
                    proportions = offsets,
                    edgeWrap = repeat,
                    workingLightProportions = levels
                )
            }
        }
    }

    /**
     * Rebuilds the effect from copied parameters so that its init block recomputes the layout,
     * then copies the timing from this effect.
     */
    public override fun copy(): ColourChaserEffect {
        val effect =
            ColourChaserEffect(id, name, level, parameters?.copyAll())
        effect.copyTimingFrom(this)
        return effect
    }
}

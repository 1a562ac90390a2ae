package effect

import app.calendar.MathUtils

/**
 * Superclass for timed LED effects.
 * Encompasses quadrant and cross-quadrant maths.
 */
abstract class TimedEffect protected constructor(id: Long, type: EffectType, name: String,
                                                 level: Float, parameters: List<Parameter>?
) : ColourEffect(id, type, name, level, parameters) {

    /** The speed of this effect as a fraction between 0 and 1. */
    var progress = 0f
        private set

    /** The length of a quadrant: the duration of this effect divided by the quadrant count. */
    protected var speedFactor = 1f
        private set

    /** A percentage representation of [progress]. */
    val percent: Int
        get() = (progress * 100f).toInt()

    override fun updateTimes() {
        super.updateTimes()
        // the quadrant count is capped by quadrants of at least 200, and scaled by [progress]
        val durationSeconds = getDuration()
        val minQuadrantSeconds = 200L
        // Example: duration 4000 allows at most 20 quadrants. Under 200 this is 0, and a single
        // quadrant spanning the whole duration is used.
        val desiredMaxQuadrantCount = (durationSeconds.toFloat() / minQuadrantSeconds).toInt()
        val targetQuadrantCount =
        if (desiredMaxQuadrantCount > 0) {
            val desiredQuadrantCount =
                    when {
                        // For durations up to 10000, the quadrant length is interpolated toward
                        // 200 and the count derived from it.
                        durationSeconds <= 10 * 1000L ->
                            MathUtils.lerp(durationSeconds.toFloat(), 200f,
                                    Easing.CUBE_DECELERATE.ease(progress)).let {
                                (durationSeconds.toFloat() / it).toInt()
                            }
                        // For longer effects below half speed, the count itself is interpolated
                        // from 1 up to the maximum.
                        progress < 0.5f ->
                            MathUtils.lerp(1f, desiredMaxQuadrantCount.toFloat(),
                                    Easing.TESSERACT_ACCELERATE.ease(progress * 2)).toInt()
                        else ->
                            MathUtils.lerp(5 * 1000f, 200f,
                                    Easing.TESSERACT_DECELERATE.ease((progress - 0.5f) * 2)).let {
                                (durationSeconds.toFloat() / it).toInt()
                            }
                    }
            // The cap keeps every quadrant at least 200 long.
            desiredQuadrantCount.coerceAtMost(desiredMaxQuadrantCount)
        } else {
            1
        }
        // Example: duration 4000 over 20 quadrants gives 200.
        speedFactor = durationSeconds.toFloat() / targetQuadrantCount
    }

    /**
     * Update the time of this effect for a quadrant-based effect.
     *
     * @param globalTime the time to update this effect at, as an offset from the start time of
     * this effect.
     */
    override fun update(globalTime: Long) {
        // Example: globalTime 500 with speedFactor 200 gives 2.5, so the displacement is 0.5. It
        // lies in [0, 1) for non-negative times.
        updateAt(globalTime, (globalTime / speedFactor) % 1)
    }

    /**
     * Copy the timing, fixture, colour and speed values from another effect into this instance.
     */
    fun copyTimingFrom(otherEffect: TimedEffect) {
        copyColoursFrom(otherEffect)
        // The update is skipped here because recalculateTotalLength below calls updateTimes once.
        // That recomputes speedFactor from the copied times and speed together.
        setSpeedPercent(otherEffect.percent, update = false)
        recalculateTotalLength()
    }

    /**
     * Set the speed of this effect as a percentage, within the range 0-100, to be converted to
     * [progress] internally.
     */
    fun setSpeedPercent(input: Int?, update: Boolean = true) {
        // Null counts as 0 and values are clamped, so 150 becomes 1.0.
        progress = (input ?: 0).coerceIn(0, 100) / 100f
        if (update) {
            updateTimes()
        }
    }

    /**
     * Update the time of this effect for a quadrant-based effect.
     *
     * @param units the time offset from the start time of this effect
     * @param quadrantTimeDisplacement the sawtooth-function result for this effect,
     * which oscillates between 0 and 1.
     * Implementors can use this value as-is, e.g. for a sine waveform,
     * or apply additional maths to vary the result, e.g. `abs`, `sin`, `cos`.
     */
    abstract fun updateAt(units: Long, quadrantTimeDisplacement: Float)

    companion object
}

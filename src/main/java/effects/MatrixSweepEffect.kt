/*
 * Draws a sweep between the colour at one step and the next: two rectangles, the next colour and
 * the current one, split at a line that crosses 0 to 100 as progress moves through a step.
 * Progress 0..1 is divided into steps, a multiple of both the colour count and 4, and two
 * parameters either fix the sweep direction or make it rotate every step. The secondary
 * constructor and copy build instances from string values or existing parameters.
 */
package effects

import android.graphics.Bitmap
import android.graphics.Canvas
import app.calendar.ArgbEvaluator
import app.calendar.MathUtils
import colour.Color
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import effect.BooleanParameter
import effect.EffectType
import effect.IntParameter
import effect.Parameter
import effect.copyAll

class MatrixSweepEffect(
    id: Long,
    name: String,
    level: Float,
    parameters: List<Parameter>?
) : MatrixEffect(id, EffectType.MATRIX_SWEEP, name, level, parameters)
{

    private var steps = 4

    constructor(
        id: Long,
        name: String,
        level: Float,
        paramStringValues: Array<String>
    ) : this(
        id,
        name,
        level,
        Factory.optionsFor(
            paramStringValues.getOrNull(0),
            paramStringValues.getOrNull(1)
        )
    )

    init
    {
        // Runs after the steps initializer, so the computed value replaces the default 4 rather
        // than being overwritten by it.
        updateTimes()
    }

    private fun isReversed() = getBooleanParameter(1, false)

    /**
     * Integer division of the percent: 60 gives 2, and 100 gives 4.
     */
    private fun computeStep() = getPercentParameter(0, 0) / 25

    override fun updateTimes()
    {
        super.updateTimes()
        // With 3 colours steps is 12, divisible by 4, so the reversed direction cycle completes a
        // whole number of times.
        steps = MathUtils.leastCommonMultiple(colourCount, 4)
    }

    override val defaultColours: ArrayList<Color> get() = arrayListOf(
            ArgbEvaluator.startColour(),
            ArgbEvaluator.endColour()
        )

    override fun drawFrame(
        time: Long,
        progress: Float,
        bitmap: Bitmap,
        canvas: Canvas
    )
    {
        // Calculate positions
        val positionValue = progress * steps
        val positionStart = positionValue.toInt()
        // Progress 0.3 with 12 steps gives 3.6: step 3, alpha 0.6.
        val positionAlpha = positionValue - positionStart
        val colourStart = getColour(positionStart)
        val colourEnd = getColour(positionStart + 1)

        // Sweep the end colour over the start colour in the chosen direction
        val step = when
        {
            // Reversed mode ignores the direction and turns through 0, 1, 2, 3 on successive
            // steps.
            isReversed() -> positionStart % 4
            else -> computeStep()
        }
        // The boundary sits at alpha × 100 for directions 0 and 1 and at 100 − alpha × 100 for 2,
        // 3 and 4, so it crosses the whole 0–100 range during one step.
        when (step)
        {
            0 ->
            {
                val rectRight = positionAlpha * 100f
                canvas.fillRectIntBottom(0f, 0f, rectRight, 100, colourEnd)
                canvas.fillRectInts(rectRight, 0f, 100, 100, colourStart)
            }

            // Direction 4, from a percent of 100, draws the same sweep as 3.
            3,
            4 ->
            {
                val rectRight = 100f - positionAlpha * 100f
                canvas.fillRectInts(0f, rectRight, 100, 100, colourEnd)
                canvas.fillRectIntRight(0f, 0f, 100, rectRight, colourStart)
            }

            2 ->
            {
                val rectRight = 100f - positionAlpha * 100f
                canvas.fillRectInts(rectRight, 0f, 100, 100, colourEnd)
                canvas.fillRectIntBottom(0f, 0f, rectRight, 100, colourStart)
            }

            1 ->
            {
                val rectRight = positionAlpha * 100f
                canvas.fillRectIntRight(0f, 0f, 100, rectRight, colourEnd)
                canvas.fillRectInts(0f, rectRight, 100, 100, colourStart)
            }
        }
    }

    override fun copy(): MatrixSweepEffect = MatrixSweepEffect(
        id,
        name,
        level,
        parameters?.copyAll()
    ).apply {
        copyTimingFrom(this@MatrixSweepEffect)
    }

    companion object Factory
    {

        fun optionsFor(
            direction: String? = null,
            changeDirection: String? = null
        ): List<Parameter> = buildOptions(
            IntParameter.parseIntOrDefault(direction, 0),
            BooleanParameter.parseBoolean(changeDirection, false)
        )

        private fun buildOptions(
            direction: Int,
            reversed: Boolean
        ): List<Parameter>
        {

            val resources = ArcolisDesignerApplication.getInstance()
            // Index 0 holds the direction read by computeStep and index 1 the flag read by
            // isReversed.
            return listOf(
                IntParameter(resources.getString(R.string.Direction), value = direction),
                BooleanParameter(resources.getString(R.string.Change_direction), reversed)
            )
        }
    }
}

/*
 * Runs a moving gradient through the colour list across the result colours, fetching neighbouring
 * colours through getCircularColour. updateAt reads the fade and phasing parameters and the
 * direction on every call. For the right direction it writes into a reversed array that holds the
 * same result colour objects, so the pattern is laid out from the other end. applyRainbow turns
 * progress into a starting position in the colour list and steps that position by a fixed amount
 * per output.
 */
package effect

import android.view.animation.AccelerateDecelerateInterpolator
import app.calendar.DefaultColours
import app.extensions.blendTo
import app.extensions.fillColour
import app.extensions.getCircularColour
import colour.Color
import colour.ColourValue
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import effect.SideParameter.Side

class RainbowEffect(
    id: Long,
    name: String,
    level: Float,
    parameters: List<Parameter>?
) : TimedEffect(id, EffectType.DYNAMIC_COLOUR_RAINBOW, name, level, parameters) {

    constructor(
        id: Long,
        name: String,
        level: Float,
        paramStringValues: Array<out String?>
    ) : this(id, name, level, parseParams(
        paramStringValues.getOrNull(0),
        paramStringValues.getOrNull(1),
        paramStringValues.getOrNull(2)
    ))

    companion object {
        private val DEFAULT_DIRECTION: Side = Side.RIGHT
        private fun buildParams(fade: Int, phasing: Int, direction: Side): MutableList<Parameter> {
            return mutableListOf(
                IntParameter(ArcolisDesignerApplication.instance.getString(R.string.Fade), value = fade),
                IntParameter(ArcolisDesignerApplication.instance.getString(R.string.Phasing), value = phasing),
                SideParameter(
                    ArcolisDesignerApplication.instance.getString(R.string.Direction),
                    R.drawable.ic_arrow_left,
                    R.drawable.ic_arrow_right,
                    direction
                )
            )
        }

        fun parseParams(
            fade: String? = null,
            phasing: String? = null,
            direction: String? = null
        ): MutableList<Parameter> {
            return buildParams(
                IntParameter.parseIntOrDefault(fade, 100),
                IntParameter.parseIntOrDefault(phasing, 35),
                SideParameter.parseSide(direction, DEFAULT_DIRECTION)
            )
        }
    }

    private val interpolator: Lazy<AccelerateDecelerateInterpolator> = lazy { AccelerateDecelerateInterpolator() }

    private val speed: Float get() = getPercentFraction(0, 100)
    private val spread: Float get() = getPercentFraction(1, 35)
    /**
     * Compared by identity with Side.RIGHT; any other side gives the left layout.
     */
    private val isRightDirection: Boolean get() = getTwoStateParameter(2, DEFAULT_DIRECTION) === Side.RIGHT
    override val defaultColours: ArrayList<Color>
        get() = arrayListOf(
            DefaultColours.red, DefaultColours.orange, DefaultColours.yellow,
            DefaultColours.green, DefaultColours.blue, DefaultColours.violet
        )

    init {
        updateTimes()
    }

    public override fun updateAt(time: Long, progress: Float) {
        // reversed().toTypedArray() makes a new array of the same ColourValue objects, so the
        // blends still land in the result colours, only in reverse order.
        applyRainbow(
            progress = progress,
            fade = speed,
            spread = spread,
            outputStyle = if (isRightDirection) getResultColours().reversed().toTypedArray() else getResultColours()
        )
    }

    public override fun copy(): RainbowEffect {
        val effect =
            RainbowEffect(
                id,
                name,
                level,
                parameters?.copyAll()
            )
        effect.copyTimingFrom(this)
        return effect
    }

    private fun applyRainbow(
        progress: Float = 0f,
        fade: Float = 0f,
        spread: Float = 1f,
        colours: Array<Color> = colourArray, outputStyle: Array<ColourValue>
    ) {
        val rainbows = colours.size
        val styles = outputStyle.size
        if (rainbows == 0 || styles == 0) {
            return
        }
        // A single colour fills every output, so no stepping is needed.
        if (rainbows == 1) {
            outputStyle.fillColour(colours[0])
        } else {
            // Example: 6 colours, progress 0.25, spread 0.35 and 5 outputs give a cycle of 1.5 and
            // a jump of 0.35 * 6 / 6 = 0.35. Output 0 blends colour 1 toward colour 2 at 0.5,
            // output 1 does the same at 0.85, and output 2 blends colour 2 toward colour 3 at 0.2.
            val cycle: Float = progress * rainbows
            val jump: Float = spread * rainbows / (outputStyle.size + 1)

            var gradient: Float = cycle
            var index = 0
            for (resultStyle in outputStyle) {
                // The integer part of gradient picks the colour pair and the fractional part is
                // the blend amount; the result is written into outputStyle[index].
                colours.getCircularColour(gradient.toInt()).blendTo(
                    colours.getCircularColour(gradient.toInt() + 1),
                    (gradient % 1),
                    outputStyle[index], fade
                )
                index++
                gradient += jump
            }
        }
    }
}

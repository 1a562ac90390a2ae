/*
 * Paints two wedges half a turn apart around (50, 50) over a colour 0 background. Each wedge is
 * shaded by a sweep gradient that peaks at colour 2 in its middle and falls to colour 1 at its
 * edges. updateTimes derives the wedge size in turns and degrees, plus the colours for the unsplit
 * gradient. drawFrame turns the level into the wedges' centre angles and calls drawSweep twice.
 * drawSweep chooses gradient stops by whether the wedge crosses the gradient's 0/1 seam.
 */
package effects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.SweepGradient
import app.calendar.ArgbEvaluator
import app.calendar.ArithmeticUtils
import app.calendar.MathUtils
import colour.Color2
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import effect.BooleanParameter
import effect.EffectType
import effect.IntParameter
import effect.Parameter
import effect.copyAll

class SweepArcEffect(
	id: Long,
	name: String,
	level: Float,
	parameters: List<Parameter>?
) :
	MatrixEffect(
		id = id,
		type = EffectType.MATRIX_BUTTERFLY,
		name = name,
		level = level,
		parameters = parameters
	) {
	constructor(id: Long, name: String, level: Float, paramStringValues: Array<String>)
			: this(id, name, level, create(paramStringValues.getOrNull(0), paramStringValues.getOrNull(1)))

	private val widthFraction: Float
		get() = this.getPercentFraction(0, 50)
	/**
	 * Wedge width as a fraction of a turn. sweepDegrees holds the same width in degrees for
	 * drawArc.
	 */
	private var arcWidth = 0f
	private var halfArcWidth = 0f
	private var sweepDegrees = 0f
	private var halfSweepDegrees = 0f
	/**
	 * Colour 1 at the outer stops and wedge edges, colour 2 at the centre stop.
	 */
	private var gradientColours = intArrayOf()

	private val isClockwise: Boolean
		get() = this.getBooleanParameter(1, false)

	private val paint: Paint = Paint()

	init {
		this.paint.style = Paint.Style.FILL
		this.paint.isAntiAlias = true
		this.updateBounds(50f)
		this.updateTimes()
	}

	private fun drawSweep(canvas: Canvas, sweepFraction: Float) {
		// Despite its name, this is the wedge's centre as a fraction of a turn. Lower and upper
		// are its edges and may fall outside 0..1.
		val startAngleFraction = ArithmeticUtils.floatMod(sweepFraction, 1f)
		val startAngleLower = (startAngleFraction - this.halfArcWidth)
		val startAngleUpper = (startAngleFraction + this.halfArcWidth)
		val sweepAngle = (startAngleFraction * 360f)

		val colour1 = this.getColour(1).primary
		val colour2 = this.getColour(2).primary

		// When the arc crosses 0/1 the gradient is split and the colour at the seam is blended
		val shader: Shader = if (startAngleLower < 0f) {
			// Example: centre 0.05 and half width 0.1 give stops 0, 0.05, 0.15, 0.95, 1. The part
			// below 0 continues from 0.95 to 1, and both ends of the seam get midColour.
			val positions =
				floatArrayOf(0f, startAngleFraction, startAngleUpper, startAngleLower + 1f, 1f)

			val midPoint = MathUtils
				.remap(
					0f,
					startAngleLower,
					1f,
					startAngleFraction,
					0f
				)

			val midColour = ArgbEvaluator
				.evaluate(
					colour1,
					colour2,
					midPoint
				)

			SweepGradient(50f, 50f, intArrayOf(midColour, colour2, colour1, colour1, midColour), positions)
		}
		else if(startAngleUpper > 1f) {
			// The mirror case: centre 0.95 and half width 0.1 give stops 0, 0.05, 0.85, 0.95, 1,
			// with colour 1 from 0.05 to 0.85 and colour 2 at 0.95.
			val positions =
				floatArrayOf(0f, startAngleUpper - 1f, startAngleLower, startAngleFraction, 1f)

			val midPoint = MathUtils
				.remap(
					0f,
					startAngleFraction,
					1f,
					startAngleUpper,
					1f
				)

			val midColour = ArgbEvaluator
				.evaluate(
					colour2,
					colour1,
					midPoint
				)

			SweepGradient(
				50f, 50f, intArrayOf(midColour, colour1, colour1, colour2, midColour), positions
			)
		} else {
			val positions =
				floatArrayOf(0f, startAngleLower, startAngleFraction, startAngleUpper, 1f)
			// Only updateTimes rebuilds this.gradientColours, whereas the split cases read colours 1
			// and 2 on every call.
			SweepGradient(50f, 50f, this.gradientColours, positions)
		}

		this.paint.shader = shader
		// drawArc and SweepGradient both measure angles clockwise from the positive x-axis, so the
		// wedge centre lands on the gradient peak. Centre 0.25 with arc width 0.1 covers 72° to
		// 108°. useCenter makes the arc a filled wedge.
		canvas.drawArc(this.bounds, (sweepAngle) - this.halfSweepDegrees, this.sweepDegrees, true, this.paint)
	}

	override fun copy(): SweepArcEffect {
		val copy = SweepArcEffect(
			id = this.id,
			name = this.name,
			level = this.level,
			parameters = this.parameters?.copyAll()
		)

		copy.copyTimingFrom(this)
		return copy
	}

	override fun updateTimes() {
		super.updateTimes()

		// Lerped from 1/72 of a turn to half a turn, which is 5° to 180° of arc.
		this.arcWidth = MathUtils.lerp(1f / 72f, 0.5f, this@SweepArcEffect.widthFraction)
		this.halfArcWidth = this.arcWidth * .5f

		this.sweepDegrees = (arcWidth * 360f)
		this.halfSweepDegrees = (halfArcWidth * 360f)

		this.gradientColours = intArrayOf(
			this.getColour(1).primary,
			this.getColour(1).primary,
			this.getColour(2).primary,
			this.getColour(1).primary,
			this.getColour(1).primary
		)
	}

	override val defaultColours: ArrayList<Color2> get() {
		val primaryOne = ArgbEvaluator.colourOne()
		val primaryTwo = ArgbEvaluator.colourTwo()

		// Colours 0 and 1 share a default, so the wedge edges match the background.
		return arrayListOf(
			primaryOne,
			primaryOne,
			primaryTwo
		)
	}

	public override fun drawFrame(time: Long, level: Float, bitmap: Bitmap, canvas: Canvas) {
		canvas.drawColor(this.getColour(0).primary)

		// Level is read in turns: level 0.25 clockwise centres the wedges at 90° and 270°.
		val direction = if (this.isClockwise) 1f else -1f
		val startAngleFrom = level * direction
		val startAngleTo = startAngleFrom + (.5f * direction)
		this.drawSweep(canvas = canvas, sweepFraction = startAngleFrom)
		this.drawSweep(canvas = canvas, sweepFraction = startAngleTo)
	}

	companion object {
		/**
		 * Parameter 0 is the value widthFraction reads. The values 50 and false go to the parse
		 * helpers as fallbacks.
		 */
		fun create(
			angle: String? = null,
			clockwise: String? = null
		) = makeParameters(
			angle = IntParameter.parseIntOrDefault(angle, 50),
			clockwise = BooleanParameter.parseBoolean(clockwise, false)
		)

        private fun makeParameters(
            angle: Int,
            clockwise: Boolean
        ) : List<Parameter> {
            val angleParameter = IntParameter(
                name = ArcolisDesignerApplication.instance.getString(R.string.Angle),
                value = angle
            )

            val clockwiseParameter = BooleanParameter(
                name = ArcolisDesignerApplication.instance.getString(R.string.Clockwise), value = clockwise
            )

            return listOf(angleParameter, clockwiseParameter)
        }
	}
}

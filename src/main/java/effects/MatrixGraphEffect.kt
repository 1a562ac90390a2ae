/*
 * Draws a row of bars from x = 0 towards 100 whose centres follow a sine wave. Each bar is shaded
 * from its colour's secondary at both ends to its primary in the middle. updateTimes converts the
 * six parameters into sizes and angles once, and drawFrame reads those fields on each frame. The
 * level passed to drawFrame sets the wave's starting angle, so moving level from 0 to 1 moves the
 * wave through one full cycle.
 */
package effects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import app.calendar.ArgbEvaluator
import app.calendar.MathUtils
import colour.Color2
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import effect.EffectType
import effect.IntParameter
import effect.Parameter
import effect.copyAll
import kotlin.math.PI
import kotlin.math.sin

class MatrixGraphEffect(
	id: Long,
	name: String,
	level: Float,
	parameters: List<Parameter>?
) :
	MatrixEffect(
		id = id,
		type = EffectType.MATRIX_GRAPH,
		name = name,
		level = level,
		parameters = parameters
	) {
	constructor(id: Long, name: String, level: Float, paramStringValues: Array<String>)
			: this(id, name, level, create(
		paramStringValues.getOrNull(0), paramStringValues.getOrNull(1), paramStringValues.getOrNull(2),
		paramStringValues.getOrNull(3), paramStringValues.getOrNull(4), paramStringValues.getOrNull(5)))

	private val heightFraction: Float
		get() = this.getPercentFraction(0, 50)

	private val widthFraction: Float
		get() = this.getPercentFraction(1, 10)

	private val pitchFraction: Float
		get() = this.getPercentFraction(2, 10)

	private val phasingFraction: Float
		get() = this.getPercentFraction(3, 25)

	private val amplitudeFraction: Float
		get() = this.getPercentFraction(4, 50)

	private val offsetFraction: Float
		get() = this.getPercentFraction(5, 50)

	private var height = 1f
	private var width = 1f
	private var pitch = 1f
	private var phase = 0f
	private var amplitude = 50f
	private var offset = 50f
	private var halfHeight = 1f

	private val paint: Paint = Paint()
	private val stops: FloatArray

	init {
		this.paint.style = Paint.Style.FILL
		// SRC_ATOP draws bars only where the canvas already has alpha and keeps the background's
		// alpha.
		this.paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
		this.paint.isAntiAlias = true

		// Stops for the secondary–primary–secondary gradient: edges at 0 and 1, centre at 0.5.
		this.stops = floatArrayOf(0f, 0.5f, 1f)

		this.updateTimes()
	}

	override fun updateTimes() {
		super.updateTimes()

		// Sizes are in units out of 100, lerped between the shown ends: height 0–75, width 0–100,
		// pitch 1–100 and amplitude 0–100. Offset is lerped from 150 to -50.
		this.height = MathUtils.lerp(0f, 0.75f, heightFraction) * 100f
		this.width = MathUtils.lerp(0f, 1f, widthFraction) * 100f
		this.pitch = MathUtils.lerp(0.01f, 1f, pitchFraction) * 100f
		// The angle step between neighbouring bars, in radians, lerped between 0 and π.
		this.phase = MathUtils.lerp(0f, PI.toFloat(), phasingFraction)
		this.amplitude = MathUtils.lerp(0f, 1f, amplitudeFraction) * 100f
		this.offset = MathUtils.lerp(1.5f, -0.5f, offsetFraction) * 100f
		// Bars extend halfHeight above and below their wave point.
		this.halfHeight = this.height * .5f
	}

	override val defaultColours: ArrayList<Color2> get() {
		val primaryOne = ArgbEvaluator.colourOne()
		val primaryThree = ArgbEvaluator.colourThree()
		val primaryFour = ArgbEvaluator.colourFour()
		val primarySix = ArgbEvaluator.colourSix()

		return arrayListOf(
			primaryOne,
			primaryThree,
			primaryFour,
			primarySix,
		)
	}

	public override fun drawFrame(time: Long, level: Float, bitmap: Bitmap, canvas: Canvas) {
		canvas.drawColor(this@MatrixGraphEffect.getColour(0).primary)
		// The bars cycle through colours 1 .. colourCount - 1
		val colourRange = (this.colourCount - 1).coerceAtLeast(1)
		// One full turn of the sine per unit of level.
		val colourAngle = level * (2 * PI).toFloat()

		var x = 0f
		var angle = colourAngle
		var lastColourIndex = 0

		while (x < 100f) {
			val y = this.offset + (this.amplitude * sin(angle))
			// The index is raised before use and reduced after it. With four colours (range 3),
			// bars take colours 1, 2, 3, 1, 2 and so on, while colour 0 stays the background.
			lastColourIndex += 1
			val colour = this.getColour(lastColourIndex)
			val primary = colour.primary
			val secondary = colour.secondary
			// A new shader for each bar, spanning exactly its top to bottom so that the primary
			// lies on the wave point y.
			this.paint.shader = LinearGradient(
				x,
				y - this.halfHeight,
				x,
				y + this.halfHeight,
				intArrayOf(secondary, primary, secondary), stops, Shader.TileMode.CLAMP
			)

			// Bars wider than pitch overlap their neighbours, and narrower bars leave gaps.
			canvas.drawRect(x, y - this.halfHeight, x + this.width, y + this.halfHeight, this.paint)

			// A pitch of 10 draws bars at x = 0, 10, … up to 90.
			x += this.pitch
			// Each bar sits phase radians earlier on the wave than the bar to its left.
			angle -= this.phase
			lastColourIndex %= colourRange
		}
	}

	override fun copy(): MatrixGraphEffect {
		val copy = MatrixGraphEffect(
			id = this.id,
			name = this.name,
			level = this.level,
			parameters = this.parameters?.copyAll()
		)

		copy.copyTimingFrom(this)
		return copy
	}

	companion object {
		/**
		 * Missing strings come in as null. The values 50, 10, 10, 25, 50 and 50 go to the parse
		 * helper as fallbacks, in the index order the getters read.
		 */
		fun create(
			height: String? = null,
			width: String? = null,
			pitch: String? = null,
			phasing: String? = null,
			amplitude: String? = null,
			offset: String? = null
		) = makeParameters(
			height = IntParameter.parseIntOrDefault(height, 50),
			width = IntParameter.parseIntOrDefault(width, 10),
			pitch = IntParameter.parseIntOrDefault(pitch, 10),
			phasing = IntParameter.parseIntOrDefault(phasing, 25),
			amplitude = IntParameter.parseIntOrDefault(amplitude, 50),
			offset = IntParameter.parseIntOrDefault(offset, 50)
		)

        private fun makeParameters(
            height: Int,
            width: Int,
            pitch: Int,
            phasing: Int,
            amplitude: Int,
            offset: Int
        ) : List<Parameter> {
            val heightParameter = IntParameter(
                name = ArcolisDesignerApplication.instance.getString(R.string.Height),
                value = height
            )

            val widthParameter = IntParameter(
                name = ArcolisDesignerApplication.instance.getString(R.string.Width),
                value = width
            )

            val pitchParameter = IntParameter(
                name = ArcolisDesignerApplication.instance.getString(R.string.Pitch),
                value = pitch
            )

            val phasingParameter = IntParameter(
                name = ArcolisDesignerApplication.instance.getString(R.string.Phasing),
                value = phasing
            )

            val amplitudeParameter = IntParameter(
                name = ArcolisDesignerApplication.instance.getString(R.string.Amplitude),
                value = amplitude
            )

            val offsetParameter = IntParameter(
                name = ArcolisDesignerApplication.instance.getString(R.string.Offset),
                value = offset
            )

            return listOf(
                heightParameter, widthParameter, pitchParameter,
                phasingParameter, amplitudeParameter, offsetParameter
            )
        }
	}
}

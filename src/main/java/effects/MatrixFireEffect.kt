/*
 * Simulates fire on a 100 × 100 bitmap. Flames seed heat into a hidden bottom row, each step
 * spreads heat upward with a slight loss, and a 256-entry palette turns heat into colour.
 * updateTimes rebuilds the palette, the flame array, the flame width and the step timing from
 * colours, parameters and progress, so it must run after any of them change. drawFrame advances
 * the simulation only once stepTime has passed since lastTime, running updateFlames before the
 * spreading pass. The heat grid, flames and flameCount persist between frames.
 */
package effects

import android.graphics.Bitmap
import android.graphics.Canvas
import app.calendar.ArgbEvaluator
import app.calendar.MathUtils
import colour.Color2
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import effect.BooleanParameter
import effect.Easing
import effect.EffectType
import effect.IntParameter
import effect.Parameter
import effect.copyAll
import kotlin.math.max
import kotlin.random.Random

class MatrixFireEffect(
	id: Long,
	name: String,
	level: Float,
	parameters: List<Parameter>?
) :
	MatrixEffect(
		id = id,
		type = EffectType.MATRIX_FIRE,
		name = name,
		level = level,
		parameters = parameters
	) {
	constructor(id: Long, name: String, level: Float, paramStringValues: Array<String>)
			: this(
		id, name, level,
		create(paramStringValues.getOrNull(0), paramStringValues.getOrNull(1), paramStringValues.getOrNull(2))
	)

	private val flameCountFraction: Float
		get() = this.getPercentFraction(0, 50)

	private val isStartUp: Boolean
		get() = this.getBooleanParameter(2, false)

	private val widthFraction: Float
		get() = this.getPercentFraction(1, 70)

	private var flameCount: Int = 0
	private var width = 2
	private var centre = 1
	private var decayRate: Float = 1f

	//---------------------------------------------------------------------------------------------

	private val palette: IntArray = IntArray(256)
	/**
	 * Replaced only when updateTimes computes a different count. Each slot is swapped for a fresh
	 * Flame once its age reaches 1.
	 */
	private var flames: Array<Flame> = arrayOf<Flame>()
	// 100 columns by 102 rows; rows 100 and 101 lie below the visible image and feed the fire
	private val heat: IntArray = IntArray(10200)
	private val pixels: IntArray = IntArray(10000)
	/**
	 * Cleared before any warm-up recursion, so the inner drawFrame calls take the normal path.
	 */
	private var firstFrame = true

	private var lastTime: Long = 0
	private var stepTime: Long = 50

	//---------------------------------------------------------------------------------------------

	init {
		this.updateTimes()
	}

	/**
	 * Wraps both axes. So x + 99 reads the column to the left of x, and row 102 wraps to row 0.
	 * For x = 0, y = 5 the result is 500.
	 */
	private fun pixelIndex(x: Int, y: Int): Int {
		return (x % 100) + ((y % 102) * 100)
	}

	/**
	 * Puts every flame back to age 0 and restarts the one-at-a-time ramp of active flames. It also
	 * clears all heat, including the two hidden rows.
	 */
	private fun reset() {
		for (flame in this.flames) {
			flame.age = 0f
		}

		this.flameCount = 0

		val lastIndex = this.heat.lastIndex
		for (i in 0..lastIndex) {
			this.heat[i] = 0
		}
	}

	override fun copy(): MatrixFireEffect {
		val copy = MatrixFireEffect(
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

		val primaryOne: Int = this.getColour(0).primary
		val primarySix: Int = this.getColour(1).primary
		val primarySeven: Int = this.getColour(2).primary
		val primaryNine: Int = this.getColour(3).primary

		// The palette is built in three bands, each blended by the fraction MathUtils.remap gives
		// for the index: indices 0–63 go from colour 0 to colour 1, 64–127 from colour 1 to colour
		// 2, and 128–255 from colour 2 to colour 3.
		for (i in 0 until 64) {
			val mid = MathUtils.remap(
				0f,
				0f,
				1f,
				64f,
				i.toFloat()
			)
			this.palette[i] = ArgbEvaluator.evaluate(
				primaryOne,
				primarySix,
				mid
			)
		}

		for (i in 64 until 128) {
			val mid = MathUtils.remap(
				0f,
				64f,
				1f,
				128f,
				i.toFloat()
			)
			this.palette[i] = ArgbEvaluator.evaluate(
				primarySix,
				primarySeven,
				mid
			)
		}

		for (i in 128 until 256) {
			val mid = MathUtils.remap(
				0f,
				128f,
				1f,
				255f,
				i.toFloat()
			)

			this.palette[i] = ArgbEvaluator.evaluate(
				primarySeven,
				primaryNine,
				mid
			)
		}

		val newCount = MathUtils.lerpInt(5, 40, this.flameCountFraction)

		// A new count discards every flame. With start-up set they all begin at age 0. Otherwise
		// each gets a random age, so they do not all burn out together.
		if (this.flames.count() != newCount) {
			if (isStartUp) {
				Array(newCount) { Flame(age = 0f) }
			} else {
				Array(newCount) { Flame() }
			}.apply {
				this@MatrixFireEffect.flames = this
			}

			// Keeps flameCount within the new array so that updateFlames never indexes past it.
			if (this.flameCount > this.flames.count())
				this.flameCount = this.flames.count()
		}

		val newWidth = MathUtils.lerp(0.02f, 0.2f, this.widthFraction)

		// For example, newWidth 0.05 gives 5 columns and centre 2.
		this.width = (100f * newWidth).toInt()
		this.centre = this.width / 2

		// This is age gained per time unit. If lerpLong yields 1000, a 50-unit step adds 0.05, so
		// a flame lasts 20 steps.
		this.decayRate = 1f / MathUtils.lerpLong(1000L, 100L, this.progress)
		this.stepTime = MathUtils.lerpLong(50L, 10L, this.progress)
	}

	override val defaultColours: ArrayList<Color2> get() {
		val primaryOne = ArgbEvaluator.colourOne()
		val primaryFive = ArgbEvaluator.colourFive()
		val primarySix = ArgbEvaluator.colourSix()
		val primarySeven = ArgbEvaluator.colourSeven()

		return arrayListOf(
			primaryOne,
			primaryFive,
			primarySeven,
			primarySix
		)
	}

	private fun updateFlames(deltaTime: Long) {
		// Clear the bottom row, where the flames are seeded
		for (i in 0 until 100) {
			this.heat[i + 10100] = 0
		}

		// Adds one active flame per step, so flames appear gradually after a reset.
		if (this.flameCount < this.flames.count()) this.flameCount += 1

		for (i in 0 until this.flameCount) {
			val flame = this.flames[i]

			val flameAge = flame.age + (this.decayRate * deltaTime)

			if (flameAge < 1f) {
				val squareIntensity: Float = Easing.SQUARE_DECELERATE.easeYoyo(flameAge)

				val widthRange: Int = this.width

				for (j in 0 until widthRange) {
					val curve: Float = Easing.SINE_DECELERATE.easeYoyo(j.toFloat() / widthRange)
					// floorMod wraps the flame around the side edges. The span starts centre
					// columns left of flame.x: x = 1, width 5, centre 2 covers columns 99, 0, 1,
					// 2, 3.
					val heatIndex: Int = 10100 + Math.floorMod(flame.x + j - this.centre, 100)
					// Overlapping flames keep the hotter value rather than adding their heat
					// together.
					this.heat[heatIndex] = max(
						(255 * squareIntensity * curve).toInt(),
						this.heat[heatIndex]
					)
				}

				flame.age = flameAge
			} else {
				// A burnt-out flame is replaced by one at a random column and random age.
				this.flames[i] = Flame()
			}
		}
	}

	class Flame(
		val x: Int = Random.nextInt(100),
		var age: Float = Random.nextFloat()
	)


	public override fun drawFrame(time: Long, level: Float, bitmap: Bitmap, canvas: Canvas) {
		if (this.firstFrame) {
			this.firstFrame = false
			this.lastTime = time

			// Without start-up, drawFrame is called at ticks from 0 up to 100 × stepTime, one
			// stepTime apart. A first tick earlier than lastTime only re-anchors it, so the grid
			// already holds fire before the first visible frame.
			if (!isStartUp) {
				// Run the simulation ahead so that the fire is already burning
				(0L until (101 * stepTime) step stepTime).forEach { tick ->
					this.drawFrame(
						time = tick,
						level = 0f,
						bitmap = bitmap,
						canvas = canvas
					)
				}
			}
		} else if (time < this.lastTime) {
			// Time moved backwards: re-anchor to the new time. In start-up mode the fire also
			// begins again from a cold grid.
			this.lastTime = time

			if (isStartUp) {
				this.reset()
			}
		}

		val deltaTime = time - this.lastTime

		/**
		 * Frames closer together than stepTime leave the bitmap and lastTime unchanged, so elapsed
		 * time accumulates until a step is due.
		 */
		if (deltaTime < this.stepTime) return

		this.updateFlames(deltaTime = deltaTime)

		// Each cell takes the weighted heat of the cells below it
		for (y in 0 until 101) {
			for (x in 0 until 100) {
				val index = pixelIndex(x, y)
				val t: Int =
					this.heat[pixelIndex(x + 99, y + 1)] +
					this.heat[pixelIndex(x, y + 1)] +
					this.heat[pixelIndex(x + 1, y + 1)] +
					this.heat[pixelIndex(x, y + 2)]

				// Rows go from top to bottom, so every read hits rows not yet rewritten in this
				// pass. Multiplying the four-cell sum by 32 and dividing by 129 lands just under
				// their mean: four cells at 255 give 32 × 1020 / 129 = 253. Heat therefore fades
				// as it rises and stays within 0–255.
				this.heat[index] = 32 * t / 129
			}
		}

		/**
		 * Only the first 10000 cells (rows 0–99) are mapped; the two hidden rows never reach the
		 * bitmap.
		 */
		for (i in this.pixels.indices) {
			this.pixels[i] = this.palette[this.heat[i]]
		}

		bitmap.setPixels(this.pixels, 0, 100, 0, 0, 100, 100)
		this.lastTime = time
	}

	companion object {
		/**
		 * getOrNull passes null for missing entries. The values 50, 70 and false are handed to the
		 * parse helpers as fallbacks.
		 */
		fun create(
			flames: String? = null,
			width: String? = null,
			startUp: String? = null
		) = makeParameters(
			flames = IntParameter.parseIntOrDefault(flames, 50),
			width = IntParameter.parseIntOrDefault(width, 70),
			startUp = BooleanParameter.parseBoolean(startUp, false)
		)

        /**
         * The list order sets the indices the getters read: 0 is flame count, 1 is width and 2 is
         * start-up.
         */
        private fun makeParameters(
            flames: Int,
            width: Int,
            startUp: Boolean,
        ) : List<Parameter> {
            val flamesParameter = IntParameter(
                name = ArcolisDesignerApplication.instance.getString(R.string.Flames),
                value = flames
            )

            val widthParameter = IntParameter(
                name = ArcolisDesignerApplication.instance.getString(R.string.Width),
                value = width
            )

            val startUpParameter = BooleanParameter(
                name = ArcolisDesignerApplication.instance.getString(R.string.StartUp),
                value = startUp
            )

            return listOf(flamesParameter, widthParameter, startUpParameter)
        }
	}
}

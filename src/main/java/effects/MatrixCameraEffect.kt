/*
 * Draws a camera model onto the canvas in the effect's first colour. It is a matrix effect with no
 * parameters of its own. Its timing is set by updateTimes at construction and is carried over by
 * copy().
 */
package effects

import android.graphics.Bitmap
import android.graphics.Canvas
import app.calendar.ArgbEvaluator
import colour.Color2
import effect.EffectType
import effect.Parameter
import effect.copyAll

class MatrixCameraEffect(
	id: Long,
	name: String,
	level: Float,
	parameters: List<Parameter>?
) :
	MatrixEffect(
		id = id,
		type = EffectType.MATRIX_CAMERA,
		name = name,
		level = level,
		parameters = parameters
	) {
	/**
	 * The string values are ignored. This constructor always starts from the empty default
	 * parameter list.
	 */
	constructor(id: Long, name: String, level: Float, paramStringValues: Array<String>)
			: this(id, name, level, defaultParameters())

	init {
		this.updateTimes()
	}

	override val defaultColours: ArrayList<Color2> get() {
		val primaryOne = ArgbEvaluator.colourOne()
		return arrayListOf(primaryOne)
	}

	public override fun drawFrame(
		time: Long,
		level: Float,
		bitmap: Bitmap,
		canvas: Canvas
	) {
		this.cameraModel.draw(100, 100, canvas, this.getColour(0))
	}

	/**
	 * Builds a new effect with the same id, name and level and a copied parameter list, then
	 * carries over the timing state.
	 */
	override fun copy(): MatrixCameraEffect {
		val copy = MatrixCameraEffect(
			id = this.id,
			name = this.name,
			level = this.level,
			parameters = this.parameters?.copyAll()
		)

		copy.copyTimingFrom(this)
		return copy
	}

	companion object {
		fun defaultParameters(): List<Parameter> = ArrayList()
	}
}

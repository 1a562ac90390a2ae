/*
 * Animates balls that drift across the 100x100 canvas, bounce off its edges and, if enabled, off
 * each other, each drawn as a radial-gradient disc. Parameters are read through getter properties.
 * updateTimes turns them into the radius, the collision distances, a speed multiplier and a
 * gradient stop, and it rebuilds the ball list when the count changes. drawFrame then moves each
 * ball by the time since the previous frame, paints it, reflects it at the walls and resolves
 * collisions, so ball state persists between frames in this instance.
 */
package effects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.Shader

import effect.BooleanParameter
import effect.EffectType
import effect.IntParameter
import effect.Parameter
import effect.copyAll

import app.calendar.ArgbEvaluator
import app.calendar.MathUtils

import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication

import colour.Color2

import kotlin.math.abs
import kotlin.random.Random

class BouncingEffect (id: Long, name: String, level: Float, parameters: List<Parameter>?) : MatrixEffect(id, EffectType.MATRIX_BOUNCING, name, level, parameters) {

    companion object {
        private fun buildParameterList(number: Int, size: Int, gradient: Int, collide:Boolean): List<Parameter> {
            return listOf(
                IntParameter(ArcolisDesignerApplication.instance.getString(R.string.Number), value = number),
				IntParameter(ArcolisDesignerApplication.instance.getString(R.string.Size), value = size),
				IntParameter(ArcolisDesignerApplication.instance.getString(R.string.Gradient), value = gradient),
                BooleanParameter(ArcolisDesignerApplication.instance.getString(R.string.Collide), collide))
        }

        /**
         * Null or unparsable strings fall back to 10 balls, size 50, gradient 80 and no
         * collisions; the order of this list fixes the indices the getters below read.
         */
        fun parseParameters(number: String? = null, size: String? = null, gradient: String? = null, collide: String? = null): List<Parameter> {
            return buildParameterList(IntParameter.parseIntOrDefault(number, 10), IntParameter.parseIntOrDefault(size, 50), IntParameter.parseIntOrDefault(gradient, 80), BooleanParameter.parseBoolean(collide, false))
        }
    }

    /**
     * Missing trailing array entries are passed on as null through getOrNull, so a short array
     * gives default parameters.
     */
    constructor(id: Long, name: String, level: Float, paramStringValues: Array<String>) : this(id, name, level, parseParameters(paramStringValues.getOrNull(0), paramStringValues.getOrNull(1), paramStringValues.getOrNull(2), paramStringValues.getOrNull(3)))

    private val ballCount: Int
        get() = interpolatePercent(0, 1, 100, 50)

    private val ballSize: Float
        get() = getPercentFraction(1, 50)

    private val gradientSize: Float
        get() = getPercentFraction(2, 80)

    private val isCollisionEnabled: Boolean
        get() = getBooleanParameter(3, false)

    private val balls = ArrayList<Ball>()
    private var lastTime: Long? = null
    private var ballRadius = 2.5f
    /**
     * Two balls touch when their centres are one diameter apart; the squared value lets the
     * collision test skip a square root.
     */
    private var collisionDistance = 2 * ballRadius
    private var collisionDistance2 = MathUtils.square(collisionDistance)
    /**
     * Reused for every ball in drawFrame: two copies of the ball colour, then its transparent
     * form, matched to stops so the disc stays solid out to stops[1] of the radius and fades to
     * transparent at the rim.
     */
    private val colours2 = intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT)
    private val stops = floatArrayOf(0f, 1f, 1f)
    private val paint = Paint()
    /**
     * Speed multiplier applied to every ball's velocity, set from progress in updateTimes.
     */
    private var s = 1f

    init {
        paint.style = Paint.Style.FILL
		paint.isAntiAlias = true
        // The bitmap is RGB_565 with no alpha, so SRC_ATOP acts like source-over blending and the
        // transparent rim of each disc shows what was drawn beneath it.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        // Computes the derived sizes and creates the initial balls, both of which drawFrame relies
        // on.
        updateTimes()
    }

    /**
     * Starts at a random integer position in the 0..99 square, with a speed on each axis between
     * 0.005 and 0.02 per unit of elapsed time (before the s multiplier) in a random direction.
     */
    inner class Ball {
        var x = Random.nextInt(0, 100).toFloat()
        var y = Random.nextInt(0, 100).toFloat()
        var vx = Random.nextDouble(0.005f.toDouble(), 0.02f.toDouble()).toFloat() * (if (Random.nextBoolean()) 1f else -1f)
        var vy = Random.nextDouble(0.005f.toDouble(), 0.02f.toDouble()).toFloat() * (if (Random.nextBoolean()) 1f else -1f)
    }

    override fun copy(): BouncingEffect {
        // Only parameters and timing carry over; the copy starts with its own randomised balls.
        return BouncingEffect(id, name, level, parameters?.copyAll())
            .also { it.copyTimingFrom(this) }
    }

    override fun updateTimes() {
        super.updateTimes()
        ballRadius = MathUtils.lerp(2.5f, 25f, ballSize)
        collisionDistance = 2 * ballRadius
        collisionDistance2 = MathUtils.square(collisionDistance)
        s = MathUtils.lerp(1f, 50f, progress)
        // Gradient 0 keeps the disc solid to its edge (stop 1), while a full gradient puts the
        // stop at the centre so the colour fades across the whole radius.
        stops[1] = MathUtils.lerp(1f, 0f, gradientSize)
        // Balls are rebuilt only when the count changes, so changing the size or gradient keeps
        // the existing positions and velocities.
        if (ballCount != balls.size) {
            balls.clear()
            balls.ensureCapacity(ballCount)
            repeat(ballCount) {
                balls.add(Ball())
            }
        }
    }

    override val defaultColours: ArrayList<Color2>
        get() = arrayListOf(ArgbEvaluator.firstPreset(), ArgbEvaluator.sixthPreset(), ArgbEvaluator.seventhPreset(), ArgbEvaluator.fourthPreset(), ArgbEvaluator.thirdPreset(), ArgbEvaluator.secondPreset(), ArgbEvaluator.fifthPreset())

    override fun drawFrame(time: Long, level: Float, bitmap:Bitmap, canvas:Canvas) {
		with(canvas) {
			drawColor(getColour(0).argb())
			
			// Colour 0 fills the background and the remaining colours cycle over the balls; with
			// the seven default colours, ball 7 gets colour 1 + 7 % 6 = 2.
			val backgroundCount = colourCount - 1

			for ((n, ball) in balls.withIndex()) {
				// The first frame has no previous time, so balls are drawn where they are without
				// moving.
				if (lastTime != null) {
					// The second term covers playback wrapping to the start: with duration 10000,
					// lastTime 9900 and time 50, the direct gap is 9850 but the wrapped gap is
					// 150, which is used; the 500 cap limits the step after a long pause.
					val dt = MathUtils.minLong3(abs(time - lastTime!!), abs(getDuration() - lastTime!! + time), 500)
					ball.x += ball.vx * dt * s
					ball.y += ball.vy * dt * s
				}
				val colour = getColour(1 + n % backgroundCount)
				colours2[0] = colour.argb()
				colours2[1] = colour.argb()
				colours2[2] = colour.transparentArgb()
				val gradient = RadialGradient(ball.x, ball.y, ballRadius, colours2, stops, Shader.TileMode.CLAMP)
				paint.shader = gradient
				drawCircle(ball.x, ball.y, ballRadius, paint)

				// Velocity flips only while the ball heads into a wall, so a ball still
				// overlapping the edge after a flip is not flipped back on the next frame.
				if (ball.vx < 0f && ball.x < ballRadius) {
					ball.vx = reverse(ball.vx, ball.x)
				} else if (ball.vx > 0f && ball.x > 100 - ballRadius) {
					ball.vx = reverse(ball.vx, 100 - ball.x)
				}
				if (ball.vy < 0f && ball.y < ballRadius) {
					ball.vy = reverse(ball.vy, ball.y)
				} else if (ball.vy > 0f && ball.y > 100 - ballRadius) {
					ball.vy = reverse(ball.vy, 100 - ball.y)
				}

				// Each ordered pair is visited, so a pair is tested twice per frame; after the
				// first exchange their velocities separate, and the dot test normally skips the
				// second.
				if (isCollisionEnabled) {
					for ((m, ball2) in balls.withIndex()) {
						if (m == n) continue
						val dx = ball2.x - ball.x
						val dy = ball2.y - ball.y
						// A cheap per-axis rejection before the squared distance is computed.
						if (abs(dx) > collisionDistance || abs(dy) > collisionDistance) continue
						val distanceSquare = MathUtils.square(dx) + MathUtils.square(dy)
						// Zero distance is skipped so that balls sharing a centre never cause a
						// division by zero.
						if ((distanceSquare <= 0f) || (distanceSquare > collisionDistance2)) continue
						// The relative velocity projected on the line between centres; a negative
						// value means the balls are closing.
						val dot = (ball2.vx - ball.vx) * dx + (ball2.vy - ball.vy) * dy
						if (dot < 0f) {
							// Adding the projection to one ball and subtracting it from the other
							// swaps their velocity components along the line of centres, as in an
							// elastic collision of equal masses, and leaves the tangential
							// components unchanged.
							val scale = dot / distanceSquare
							val ox = dx * scale
							val oy = dy * scale
							ball.vx += ox
							ball.vy += oy
							ball2.vx -= ox
							ball2.vy -= oy
						}
					}
				}
			}
			lastTime = time
		}
    }

    private fun reverse(v: Float, toEdge: Float): Float {
        return -v
    }
}

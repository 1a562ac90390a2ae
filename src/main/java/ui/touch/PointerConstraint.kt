/*
 * Keeps a pointer position inside an optional rectangle or circle and draws a handle there. Touch
 * DOWN and MOVE events, moveTo and both shape setters all pass through constrainAndNotify. It
 * clamps the point, stores it in currentX and currentY, and calls onMoved only for touch input.
 * The nested renderers draw the handle as a filled outer circle under a stroked inner ring.
 */
package ui.touch

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import app.ui.util.ColorUtils
import app.ui.util.FloatMath
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

internal class PointerConstraint {
    interface Renderer {
        fun draw(canvas: Canvas, x: Float, y: Float)
    }

    enum class ConstraintShape {
        RECTANGLE, CIRCLE;
    }

    /**
     * Chooses whether rect or circle applies, and null leaves points unconstrained. The object for
     * the shape not chosen is kept but ignored.
     */
    private var shape: ConstraintShape? = null

    class Circle(
            val centerX: Float,
            val centerY: Float,
            val radius: Float,
    )

    private var rect: RectF? = null
    private var circle: Circle? = null

    private var onMoved: ((Float, Float) -> Unit)? = null

    private var currentX: Float = 0f
    private var currentY: Float = 0f

    fun getX(): Float {
        return currentX
    }

    fun getY(): Float {
        return currentY
    }

    private var renderer: Renderer? = null

    private fun constrainAndNotify(x: Float, y: Float, notify: Boolean) {
        // A branch yields null when the point needs no change, such as inside the circle or with
        // no shape, and the elvis then keeps the raw point.
        val point = when (shape) {
            // coerceIn throws when left > right or top > bottom. A zero-height rectangle pins y to
            // a single line.
            ConstraintShape.RECTANGLE -> rect?.let {
                Pair(
                    x.coerceIn(
                        it.left, it.right
                    ),
                    y.coerceIn(
                        it.top, it.bottom
                    )
                )
            }

            ConstraintShape.CIRCLE -> circle?.let {
                val dx = x - it.centerX
                // dy is flipped so that positive means above the centre, and the edge point is
                // rebuilt with the same flip.
                val dy = it.centerY - y
                val radiusSquared = FloatMath.square(it.radius)

                // outside the circle: project onto its edge
                if (FloatMath.square(dx) + FloatMath.square(dy) > radiusSquared) {
                    // Example: centre (0,0), radius 10, point (0,20). Then dy = -20 and angle =
                    // -π/2, giving (0,10), the edge point on the same ray.
                    val angle = atan2(dy, dx)
                    Pair(
                        it.centerX + it.radius * cos(angle),
                        it.centerY - it.radius * sin(angle)
                    )
                } else null // use x, y
            }

            null -> null
        } ?: Pair(x, y)

        currentX = point.first
        currentY = point.second

        // moveTo and the shape setters pass notify = false, so a listener that calls moveTo does
        // not recurse.
        if (notify) onMoved?.invoke(currentX, currentY)
    }

    fun draw(canvas: Canvas) {
        renderer?.draw(canvas, currentX, currentY)
    }

    /**
     * Call this from View.onTouchEvent(event).
     */
    fun onTouchEvent(event: MotionEvent) {
        // UP, CANCEL and other actions are ignored, so the point stays where the last move left
        // it.
        when (event.action) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE -> constrainAndNotify(event.x, event.y, true)
        }
    }

    fun moveTo(x: Float, y: Float) {
        constrainAndNotify(x, y, false)
    }

    fun setCircle(centerX: Float, centerY: Float, radius: Float) {
        shape = ConstraintShape.CIRCLE
        circle = Circle(
            centerX, centerY, radius,
        )
        // Re-clamps the stored point against the new circle at once, without notifying.
        constrainAndNotify(currentX, currentY, false)
    }

    fun setOnMoved(listener: ((Float, Float) -> Unit)?) {
        this.onMoved = listener
    }

    fun setRenderer(value: Renderer?) {
        this.renderer = value
    }

    fun setRectangle(left: Float, top: Float, right: Float, bottom: Float) {
        shape = ConstraintShape.RECTANGLE
        rect = RectF(left, top, right, bottom)
        constrainAndNotify(currentX, currentY, false)
    }

    abstract class HandleRenderer(
            innerRadius: Float,
            strokeWidth: Float,
            outerRadius: Float,
            strokeColour: Int,
            fillColour: Int,
    ) : Renderer {
        private var innerRadius: Float = innerRadius
        private var outerRadius: Float = outerRadius
        private var alpha = 1f
        private val strokePaint: Paint = Paint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
        }
        private val fillPaint: Paint = Paint().apply {
            style = Paint.Style.FILL
        }

        /**
         * Runs after the property initialisers above, so both paints exist before setSizes and
         * setColours use them.
         */
        init {
            setSizes(innerRadius, strokeWidth, outerRadius)
            setColours(strokeColour, fillColour)
        }

        fun setSizes(innerRadius: Float?, strokeWidth: Float?, outerRadius: Float?) {
            innerRadius?.let { this.innerRadius = it }
            strokeWidth?.let { strokePaint.strokeWidth = it }
            outerRadius?.let { this.outerRadius = it }
        }

        fun setColours(strokeColour: Int? = null, fillColour: Int? = null) {
            // alpha is baked into the paint colour when the colour is set, not at draw time.
            strokeColour?.let { strokePaint.color = ColorUtils.withAlpha(it, alpha) }
            fillColour?.let { fillPaint.color = ColorUtils.withAlpha(it, alpha) }
        }

        /**
         * The fill at outerRadius is drawn first, so the ring at innerRadius stays visible on top.
         */
        override fun draw(canvas: Canvas, x: Float, y: Float) {
            canvas.drawCircle(x, y, outerRadius, fillPaint)
            canvas.drawCircle(x, y, innerRadius, strokePaint)
        }

    }

    /**
     * Uses one radius for fill and ring, with colourA as the fill and colourB as the stroke.
     */
    class DefaultHandle(
            radius: Float,
            strokeWidth: Float,
            colourA: Int,
            colourB: Int,
    ) : HandleRenderer(radius, strokeWidth, radius, colourB, colourA)

    companion object
}

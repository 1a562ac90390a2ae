/*
 * Draws a horizontal slider and maps touches along it to a progress value from 0 to 1. Touch
 * events go to a PointerConstraint pinned to the track line. Its onMoved listener turns the
 * thumb's x into progress and calls setProgress, which moves the thumb back with notify off and
 * publishes the value, so there is no feedback loop. Until setLayout runs, startX and endX are 0
 * and the thumb has no constraint.
 */
package ui.touch

import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import app.support.Interpolator2
import app.ui.util.FloatMath

internal class SliderView {
    companion object {

    }

    private var startX: Float = 0f
    private var endX: Float = 0f
    private var onValueChanged: ((Float) -> Unit)? = null

    private var progress: Float = 0f

    private val trackPaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }

    private val leftPaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }

    private val rightPaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true

    }

    private val thumb = PointerConstraint()
        .apply {
            // The listener ignores y. By the time it runs, the thumb's rectangle has already
            // clamped x between startX and endX.
            setOnMoved { x, _ ->
                setProgress(
                        FloatMath.clamp01(
                                Interpolator2.inverseLerp(startX, endX, x))
                )
            }
        }

    private var centerY: Float = 0f

    fun onDraw(canvas: Canvas) {
        run {
            // The track is drawn first, then the left and right strokes split at the thumb's x,
            // and the thumb is drawn last on top.
            canvas.drawLine(startX, centerY, endX, centerY, trackPaint)
            canvas.drawLine(startX, centerY, thumb.getX() + 1f, centerY, leftPaint)
            canvas.drawLine(thumb.getX() + 1f, centerY, endX, centerY, rightPaint)
        }

        thumb.draw(canvas)

    }

    fun onTouchEvent(event: MotionEvent) {
        thumb.onTouchEvent(event)
    }

    fun setColors(
            trackColor: Int?,
            leftColor: Int?,
            rightColor: Int?,
    ) {
        trackColor?.let { trackPaint.color = it }
        leftColor?.let { leftPaint.color = it }
        rightColor?.let { rightPaint.color = it }
    }

    fun setLayout(
            start: Float, end: Float, centerY: Float,
            trackWidth: Float, leftWidth: Float, rightWidth: Float
    ) {
        this.centerY = centerY
        this.startX = start
        this.endX = end

        trackPaint.strokeWidth = trackWidth
        leftPaint.strokeWidth = leftWidth
        rightPaint.strokeWidth = rightWidth

        // The zero-height rectangle keeps the thumb on centerY, and end must not be less than
        // start. The thumb is then placed from the stored progress: start 100, end 300 and
        // progress 0.25 give x = 150.
        thumb.setRectangle(start, centerY, end, centerY)
        thumb.moveTo(start + (end - start) * progress, centerY)

    }

    fun setOnValueChanged(listener: ((Float) -> Unit)?) {
        this.onValueChanged = listener
    }

    fun setThumbRenderer(renderer: PointerConstraint.Renderer?) {
        thumb.setRenderer(renderer)
    }

    /**
     * Clamps first, so 1.5 becomes 1. With publish false, the thumb and progress update silently.
     */
    fun setProgress(value: Float, publish: Boolean = true) {
        val f = FloatMath.clamp01(value)
        val x = Interpolator2.mapRange(0f, 1f, f, startX, endX)
        thumb.moveTo(x, centerY)
        progress = f
        if (publish) onValueChanged?.invoke(f)
    }

}

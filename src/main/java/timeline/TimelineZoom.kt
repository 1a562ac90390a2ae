/*
 * Holds one shared mapping between timeline milliseconds and screen X, made of a zero point (the X
 * of 0 ms) and a pixels-per-millisecond scale, along with the scroll offset and layout widths.
 * setLayout must run first: it stores the sizes and applies a default 0–10 000 ms window. After
 * that, gestures, scrollBy, keepInView and the animated zoomToFit change the mapping. Each change
 * re-clamps the scroll offset and then calls every registered listener. Ranges are bounded to one
 * day through MILLIS_IN_DAY.
 */
package timeline

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.view.animation.AccelerateDecelerateInterpolator
import app.calendar.MathUtils
import com.gartaro.arcolis.R

private const val MILLIS_IN_SECOND = 1_000L
internal const val MILLIS_IN_DAY = 86_400_000L
/**
 * Lower and upper bounds passed to MathUtils.scaledRatio when applyGesture derives its zoom
 * factor.
 */
private const val ZOOM_MIN_PERCENT = 0.95f
private const val ZOOM_MAX_PERCENT = 1.05f
/**
 * The window end applied by setLayout, so a fresh layout shows 0 to 10 000 ms.
 */
private const val DEFAULT_WINDOW_END_MILLIS = 10_000L

object TimelineZoom {
    /**
     * The code below treats this as a screen X: endMillis converts it to a time, and
     * computeMapping places the window end at durationMillis - edgePadding.
     */
    var durationMillis = 0
        private set

    /**
     * Added to the view, scroll and content widths to turn them into absolute X positions.
     */
    private var startOffset = 0f

    private var viewWidth = 0f

    private var contentWidth = 0f

    /** The current scroll offset, kept between viewWidth and contentWidth. */
    var scrollOffset = 0f
        private set

    private var edgePadding = 0f

    /** The screen X at which 0 milliseconds would be rendered. */
    private var zeroPointX = 0f

    /** The number of screen pixels taken up by 1 millisecond. */
    private var pixelsPerMillis = 1.0f

    private val viewRight
        get() = startOffset + viewWidth

    val scrollX
        get() = scrollOffset + startOffset

    val contentRight
        get() = contentWidth + startOffset

    /**
     * The time shown at the current scroll X, under the current mapping.
     */
    val scrollMillis
        get() = scrollX.toMillis()

    /**
     * With zero point 100 and scale 0.1, a durationMillis of 1100 gives 10 000 ms.
     */
    val endMillis
        get() = toMillis(durationMillis.toFloat())

    private val changeCallbacks = ArrayList<() -> Unit>()

    /**
     * Scroll first jumps to contentWidth; applyMapping then re-clamps it against the new zero
     * point.
     */
    fun setLayout(durationMillis: Int, startOffset: Float, viewWidth: Float, contentWidth: Float, edgePadding: Float) {
        this.durationMillis = durationMillis
        this.startOffset = startOffset
        this.viewWidth = viewWidth
        this.contentWidth = contentWidth
        this.edgePadding = edgePadding
        scrollOffset = contentWidth

        applyMapping(endMillis = DEFAULT_WINDOW_END_MILLIS)
    }

    fun applyGesture(startX: Float, startY: Float, endX: Float, endY: Float) {
        val distanceMultiplier = MathUtils.scaledRatio(endX - startX, endY - startY, ZOOM_MIN_PERCENT, ZOOM_MAX_PERCENT)
        val newZeroPoint = startY - distanceMultiplier * (startX - zeroPointX)
        val newPixelsPerMillis = distanceMultiplier * pixelsPerMillis

        val zoomedRight: Long = toMillis(durationMillis.toFloat(), newZeroPoint, newPixelsPerMillis)

        // If zooming would push the zero point past contentRight + edgePadding, it is pinned
        // there, and the scale is re-derived so that durationMillis maps to at most one day.
        if (newZeroPoint > contentRight + edgePadding) {
            zeroPointX = contentRight + edgePadding
            val inverseDistanceMultiplier = MathUtils.scaledRatio(Math.max(startX, endX), Math.max(startY, endY), ZOOM_MIN_PERCENT, ZOOM_MAX_PERCENT)
            val inversePixelsPerMillis = pixelsPerMillis * inverseDistanceMultiplier
            val minZoomEnd = toMillis(durationMillis.toFloat(), zeroPointX, inversePixelsPerMillis)
            val clampedEnd = Math.min(minZoomEnd, MILLIS_IN_DAY)
            pixelsPerMillis = durationMillis.toFloat().slopeToZeroPoint(zeroPointX, clampedEnd)
        } else if (zoomedRight > MILLIS_IN_DAY) {
            val inverseDistanceMultiplier = MathUtils.scaledRatio(durationMillis - Math.min(startX, endX), durationMillis - Math.min(startY, endY), ZOOM_MIN_PERCENT, ZOOM_MAX_PERCENT)
            val inversePixelsPerMillis = pixelsPerMillis * inverseDistanceMultiplier
            zeroPointX = durationMillis.toFloat().zeroPointAt(MILLIS_IN_DAY, inversePixelsPerMillis)
            zeroPointX = Math.min(zeroPointX, contentRight + edgePadding)
            pixelsPerMillis = durationMillis.toFloat().slopeToZeroPoint(zeroPointX, MILLIS_IN_DAY)
        } else {
            zeroPointX = newZeroPoint
            pixelsPerMillis = newPixelsPerMillis
        }

        // Scroll is clamped before listeners run, so they read a consistent scrollX.
        clampScroll()
        notifyChanged()
    }

    /**
     * Scrolls so that the interval from [startMillis] to [endMillis] comes into view.
     */
    fun keepInView(startMillis: Long, endMillis: Long) {
        val pixelStart = positionAt(startMillis)
        val rightBound = viewRight + edgePadding
        val leftDiff = rightBound - pixelStart

        if (leftDiff > 0f) {
            scrollBy(leftDiff)
        } else {
            val midPixels = 0.5f * (contentRight + durationMillis.toFloat())
            val rightDiff = midPixels - pixelStart
            val pixelEnd = positionAt(endMillis)

            // Scrolls left only when both conditions hold; scrollBy then limits the step.
            if (rightDiff < 0 && pixelEnd > durationMillis - edgePadding) {
                scrollBy(rightDiff)
            }
        }
    }

    /**
     * x = zeroPointX + millis × pixelsPerMillis. For example, zero point 100 and scale 0.1 put
     * 5000 ms at X 600.
     */
    fun positionAt(millis: Long, zeroPointX: Float = this.zeroPointX, pixelsPerMillis: Float = this.pixelsPerMillis): Float = zeroPointX + millis * pixelsPerMillis

    /**
     * This is the inverse of positionAt and truncates toward zero: X 600 maps back to 5000 ms
     * under the same mapping.
     */
    fun toMillis(position: Float, offset: Float = zeroPointX, pixelsPerMillis: Float = this.pixelsPerMillis): Long = ((position - offset) / pixelsPerMillis).toLong()

    /**
     * Converts a length, not a position, so the zero point is not involved.
     */
    fun pixelsToMillis(pixels: Float): Long = (pixels / pixelsPerMillis).toLong()

    fun millisToPixels(duration: Long): Float = duration * pixelsPerMillis

    fun addOnChangedListener(onChangedCallback: () -> Unit) {
        // A callback already present is not added twice. Removal needs the same lambda instance.
        if (!changeCallbacks.contains(onChangedCallback)) {
            changeCallbacks.add(onChangedCallback)
        }
    }

    fun removeOnChangedListener(onChangedCallback: () -> Unit) {
        changeCallbacks.remove(onChangedCallback)
    }

    /**
     * The distance from the current scroll X to the screen position of the given time.
     */
    fun pixelOffsetAt(duration: Long) = positionAt(duration) - scrollX

    /**
     * Animates the zoom level so that only the provided time frame is shown.
     */
    fun zoomToFit(context: Context, startMillis: Long, endMillis: Long) {
        // The mapping is not changed now; it moves there gradually as the animation runs.
        val (newZeroPoint, newPixels) = computeMapping(startMillis, endMillis)
        animateZoomToFit(context, newZeroPoint, newPixels)
    }

    fun clearListeners() {
        changeCallbacks.clear()
    }

    data class MappingParameters(
            val zeroPointX: Float,
            val millisToPixelMultiplier: Float
    )

    /**
     * Sets the computed mapping at once, without animation.
     */
    private fun applyMapping(startMillis: Long = 0, endMillis: Long) {
        val parameters = computeMapping(startMillis, endMillis)
        zeroPointX = parameters.zeroPointX
        pixelsPerMillis = parameters.millisToPixelMultiplier
        clampScroll()
        notifyChanged()
    }

    private fun animateZoomToFit(context: Context, endZeroPoint: Float, endMultiplier: Float) {
        val zeroPointHolder = PropertyValuesHolder.ofFloat("x", zeroPointX, endZeroPoint)
        val multiplierHolder = PropertyValuesHolder.ofFloat("multiplier", pixelsPerMillis, endMultiplier)

        ValueAnimator.ofPropertyValuesHolder(zeroPointHolder, multiplierHolder).apply {
            // Each animation frame writes both values, clamps the scroll and notifies listeners.
            duration = context.resources.getInteger(R.integer.zoom_to_fit_animation_duration_millis).toLong()
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animator ->
                zeroPointX = animator.getAnimatedValue("x") as Float
                pixelsPerMillis = animator.getAnimatedValue("multiplier") as Float
                clampScroll()
                notifyChanged()
            }

            start()
        }
    }

    /**
     * @return a left mapping to the screen and a scale.
     */
    private fun computeMapping(startMillis: Long, endMillis: Long): MappingParameters {
        val (clampStartMills, clampEndMillis) = clampRange(startMillis, endMillis)

        // Solve for the zero point and scale that place the clamped start at contentRight + edgePadding
        // and the clamped end at durationMillis - edgePadding.
        val A = (clampEndMillis * (contentRight + edgePadding)
                - clampStartMills * (durationMillis - edgePadding)) / (clampEndMillis - clampStartMills)
        // Worked example: with contentRight + edgePadding = 100, durationMillis - edgePadding =
        // 1100 and range 0–10 000, A = 100 and B = 0.1. clampRange keeps the end at least 1000 ms
        // after the start, so the divisions are nonzero.
        val B = (durationMillis - edgePadding).slopeToZeroPoint(A, clampEndMillis)
        return MappingParameters(A, B)
    }

    /**
     * Moves the zero point by [delta], limited so the visible range stays within bounds.
     */
    fun scrollBy(delta: Float) {
        // A positive delta is capped by the computed maximum. A negative delta is capped by the
        // pixel length of the time between endMillis and a full day; for example, scale 0.1 and
        // endMillis 80 000 000 allow at most 640 000 px.
        when {
            delta > 0 -> {
                val newScroll = contentWidth - scrollOffset + (scrollX - (zeroPointX - edgePadding))
                val maxDelta = newScroll.coerceAtLeast(0f)
                val realDelta = delta.coerceAtMost(maxDelta)

                zeroPointX += realDelta
                clampScroll()
                notifyChanged()
            }
            delta < 0 -> {
                val padding = millisToPixels(MILLIS_IN_DAY - endMillis)
                val realDelta = delta.coerceAtLeast(-padding.coerceAtLeast(0f))

                zeroPointX += realDelta
                clampScroll()
                notifyChanged()
            }
        }
    }

    private fun clampScroll() {
        // Scroll follows the zero point minus edge padding and startOffset, bounded to the range
        // viewWidth to contentWidth.
        scrollOffset = (zeroPointX - edgePadding - startOffset)
                .coerceIn(viewWidth, contentWidth)
    }

    /**
     * Listeners run synchronously, in the order they were added.
     */
    private fun notifyChanged() = changeCallbacks.forEach { it() }

    private fun clampRange(startMillis: Long, endMillis: Long): Pair<Long, Long> {
        // The start is kept in 0 to one day minus a second, and the end is kept at least one
        // second later but no later than one day. For example, (5000, 5200) becomes (5000, 6000),
        // and a start of 90 000 000 becomes 86 399 000 with the end forced to 86 400 000.
        val clampedStart = startMillis.coerceAtMost(MILLIS_IN_DAY - MILLIS_IN_SECOND).coerceAtLeast(0L)
        val clampedEnd = endMillis.clampedEndMillis(clampedStart)
        return clampedStart to clampedEnd
    }
}

private fun Long.clampedEndMillis(startMillis: Long): Long = coerceIn(
        startMillis + MILLIS_IN_SECOND,
        MILLIS_IN_DAY
)

/**
 * Returns the zero point that makes this X show atMillis at the given scale.
 */
private fun Float.zeroPointAt(atMillis: Long, pixelsPerMillis: Float): Float = this - atMillis * pixelsPerMillis

/**
 * Returns the scale at which atMillis lands on this X from the given zero point. computeMapping
 * passes an end of at least 1000 ms here.
 */
private fun Float.slopeToZeroPoint(zeroPoint: Float, atMillis: Long): Float {
    return (this - zeroPoint) / atMillis
}

/**
 * Uses the current zero point and scale.
 */
private fun Float.toMillis(): Long = TimelineZoom.toMillis(this)

package com.gartaro.arcolis.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import com.gartaro.arcolis.R
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * View prompting the user to wait while an operation is working.
 *
 * The image is centered on the view, at 60% of the smaller of its width and height, and is
 * tinted with the image tint color attribute.
 *
 * The progress indicator is a ring whose stroke is 5% of the diameter.  The track color paints
 * the full ring.  The progress color paints a partial arc over an interval proportionate to
 * [proportion].  A negative proportion animates the arc in a loop instead.
 */
class IconProgressSpinner : View {
    /** Optional drawable to display for the image graphic. */
    private var image: Drawable? = null

    /** Tint applied to the image. */
    private var imageTint = 0

    /** Parts of the view layout. */
    private var centerX = 0F
    private var centerY = 0F
    private var diameter = 0
    private val bounds = Rect()
    private val arcBounds = RectF()

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int,
        defStyleResource: Int
    ) : super(context, attrs, defStyle, defStyleResource) {
        // Only these constructors read attributes. The Context-only constructor keeps default
        // paint colours and has no image.
        readAttributes(attrs, defStyle, defStyleResource)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) :
            this(context, attrs, defStyle, 0)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0, 0)

    constructor(context: Context) : super(context)

    /** Paints for the track and the progress arc. */
    private val trackPaint = Paint()
    private val progressPaint = Paint()

    /** Decimal value representing the proportion rendered as a progress arc. */
    private var proportion = -1f

    /** Start time of the looping animation. */
    private var startTime = 0L

    //-- Initialization ----------------------------------------------------------------------------
    private fun readAttributes(attributes: AttributeSet, defStyle: Int, defStyleResource: Int) {
        val array = context.obtainStyledAttributes(
            attributes, R.styleable.IconProgressSpinner,
            defStyle, defStyleResource
        )

        // Drawable for the inner image.
        val image = array.getDrawable(2)
        // The tint must be read before setImage at the end, which applies it to the drawable.
        imageTint = array.getColor(3, 0xFF000000.toInt())
        val trackColor = array.getColor(0, 0xFF999999.toInt())
        val progressColor = array.getColor(1, 0xFF000000.toInt())
        array.recycle()

        // Track for the progress arc.
        trackPaint.color = trackColor
        trackPaint.style = Paint.Style.STROKE
        progressPaint.color = progressColor
        progressPaint.style = Paint.Style.STROKE

        if (image != null) setImage(image)
    }

    //-- Rendering ---------------------------------------------------------------------------------
    /**
     * While the arc is animating, another frame is scheduled.
     */
    override fun onDraw(canvas: Canvas) {
        // Draw image graphic in the center.
        image?.apply {
            // The same Rect computed in onSizeChanged is reused on every frame.
            bounds = this@IconProgressSpinner.bounds
            draw(canvas)
        }

        // Draw track for the progress arc.
        canvas.drawArc(arcBounds, 0F, 360F, false, trackPaint)

        // Draw the progress arc.
        var proportion = proportion
        var start = 0f
        var sweep: Float

        if (proportion >= 0) {
            // Use proportion as indicated.
            sweep = proportion * 360f
        } else {
            // Animate on a two-second loop, easing start and sweep with cosine and sine curves.
            val mark =
                (SystemClock.elapsedRealtime() - startTime) * 0.0005F % 1f
            // mark cycles from 0 to 1 every 2000 ms. At mark 0 the arc is empty. At 0.5 it starts
            // at 180° and sweeps about 75°. At 1 it starts at 360° with no sweep, so the loop is
            // seamless.
            start = (1f - cos(PI.toFloat() * mark)) * 180f
            sweep = sin(mark * (PI / 2).toFloat()) * 360F - start
            // Keep redrawing while animating.
            invalidate()
        }

        // drawArc measures from 3 o'clock, so subtracting 90 starts the arc at 12 o'clock.
        canvas.drawArc(arcBounds, start - 90, sweep, false, progressPaint)
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        centerX = width * 0.5f
        centerY = height * 0.5f
        // For example, 100×80 gives diameter 80, an image box of 48 px (60%) and a 4 px stroke.
        // The 2 px inset keeps the ring's outer edge on the view's edge.
        diameter = min(width, height)
        // Outer boundary is half the diameter for an arc.
        val dimension: Float = diameter * 0.5f
        // Inner boundary is half of inner diameter 60%.
        val inner: Float = dimension - diameter * 0.2f
        // Image inside the progress arc limited to 60%.
        bounds.left = (centerX - inner).toInt()
        bounds.top = (centerY - inner).toInt()
        bounds.right = (centerX + inner).toInt()
        bounds.bottom = (centerY + inner).toInt()
        trackPaint.strokeWidth = diameter * 0.05f
        progressPaint.strokeWidth = diameter * 0.05f

        val inset = 0.5f * trackPaint.strokeWidth
        arcBounds.left = centerX - dimension + inset
        arcBounds.top = centerY - dimension + inset
        arcBounds.right = centerX + dimension - inset
        arcBounds.bottom = centerY + dimension - inset
    }

    //-- Data Model Access -------------------------------------------------------------------------
    /**
     * Assign an image graphic to the spinner.
     * The image tint determines how it is rendered within the spinner.
     *
     * @param imageDrawable image
     */
    fun setImage(imageDrawable: Drawable) {
        // Tint the image and schedule an update.
        imageDrawable.setColorFilter(imageTint, PorterDuff.Mode.SRC_ATOP)
        image = imageDrawable
        invalidate()
    }

    /**
     * Set proportion of the overall progress indicator.
     * A negative proportion renders animation instead of a fixed state on the interval 0 to 1.
     *
     * @param proportion progress from 0 to 1, or negative to animate
     */
    fun setProportion(proportion: Float) {
        // Values above 1 are capped at 1.
        val current = this.proportion
        // Only the upper bound is capped. Any negative value selects the animation.
        val next = proportion.coerceAtMost(1f)

        // Update state.
        if (next != current) {
            // Restart the animation when switching from a fixed state to the animated one.
            if (current >= 0 && next < 0) startTime = SystemClock.elapsedRealtime()
            // And assign new state.
            this.proportion = next
            // Redraw with the new state.
            invalidate()
        }
    }
}

/*
 * Shows a layer of tip bubbles over the screen and owns a TipsPresenter, which is created and
 * started when the view is attached and stopped and destroyed when it is detached. The public
 * methods setTip, clearTips and setTipsVisible build and show the tips. Each tip is inflated from
 * the layout its TipPosition supplies, measured, placed with margins from that position, and
 * recorded in tipViewList alongside the child views. Tapping a tip's bubble closes the other tips
 * and animates this one open, scaling out from its triangle side. Tapping the content animates it
 * closed again, and TipsFrameViewAnimationListener hides views that fade out.
 */
package com.gartaro.arcolis.ui.tips

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.AlertDisplay
import ui.tips.TipPosition
import ui.tips.TipsPresenter

/**
 * A custom [FrameLayout] that displays tips on the screen using a presenter and animations.
 */
class TipsFrameView : FrameLayout, AlertDisplay {

    /**
     * Replaced by a new instance on every attach; detaching stops and destroys it but keeps the
     * reference.
     */
    var presenter: TipsPresenter? = null // Current presenter
    /**
     * Kept in step with the child views: setTip adds to both and clearTips empties both, so
     * closeAllTips reaches every tip that is shown.
     */
    val tipViewList = ArrayList<Pair<TipPosition, View>>() // Added tips with their triangle positions

    /* Constructors */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(attrs, defStyleAttr, defStyleRes)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs, defStyleAttr, 0)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs, 0, 0)
    }
    constructor(context: Context) : super(context) {
        init(null, 0, 0)
    }

    /**
     * Hides the view until tips are shown.
     */
    private fun init(attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        // While INVISIBLE the overlay neither draws nor takes touches, until setTipsVisible is
        // called with a visible value.
        visibility = View.INVISIBLE
    }

    /**
     * Initializes the presenter when the view is attached to a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A fresh presenter is built on every attach, so reattaching starts over; create2 must run
        // before start.
        presenter = TipsPresenter(this)
        presenter?.let {
            it.create2()
            it.start()
        }
    }

    /**
     * Stops and destroys the presenter when the view is detached from the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter?.let {
            // Stop runs before destroy, the reverse of the start sequence in onAttachedToWindow.
            it.stop()
            it.destroy()
        }
    }

    /**
     * Removes all tips.
     */
    fun clearTips() {
        tipViewList.clear()
        removeAllViews()
    }

    /**
     * Sets the visibility of tips (visible or hidden).
     */
    fun setTipsVisible(visible: Int) {
        // Takes a View visibility constant such as View.VISIBLE or View.GONE, not a boolean.
        visibility = visible
    }

    /**
     * Creates and adds a tip with all necessary components and positions it on the screen.
     */
    fun setTip(
        titleResId: Int,
        descriptionResId: Int,
        buttonResId: Int,
        position: Point?,
        trianglePosition: TipPosition
    ) {
        val layoutResId = trianglePosition.getLayout()
        // Inflated without attaching, so layout params can be built from its measured size before
        // addView.
        val layout = LayoutInflater.from(context).inflate(layoutResId, this, false)

        val buttonIcon = layout.findViewById<ImageView>(R.id.icon_image_view)
        buttonIcon?.let {
            it.setImageResource(buttonResId)
            it.setColorFilter(Color.WHITE)
        }

        val titleTextView = layout.findViewById<TextView>(R.id.title_tip_textview)
        titleTextView?.text = context.getString(titleResId)

        val messageTextView = layout.findViewById<TextView>(R.id.descriptiontip_textview)
        messageTextView?.text = context.getString(descriptionResId)

        // Measuring against the tip width and the overlay's current height, both as upper bounds,
        // yields measuredHeight, which applyMargins needs to offset the tip from its anchor point.
        val viewWidth = context.resources.getDimensionPixelSize(R.dimen.tip_view_layout_width)
        val parentHeight = height
        layout.measure(
            MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST)
        )

        val layoutParams = LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A null position puts the anchor at 0,0.
        trianglePosition.applyMargins(position?.x ?: 0, position?.y ?: 0, viewWidth, layout.measuredHeight, layoutParams)

        // Clicking the content closes the tip, clicking the bubble opens it
        val triangleFrame = layout.findViewById<View>(R.id.triangle_container_frame)
        val selectedFrame = layout.findViewById<View>(R.id.content_frame_selected)
        val buttonImageView = layout.findViewById<ImageView>(R.id.bubble_image_view)

        // The !! calls assume every TipPosition layout holds the triangle, content and bubble
        // views; if one is missing, the tip throws when tapped.
        selectedFrame?.let { frame ->
            frame.setOnClickListener {
                setTipOpen(false, triangleFrame!!, buttonImageView!!, frame, trianglePosition)
                layout.isSelected = false
            }
        }

        buttonImageView?.let { button ->
            button.setOnClickListener {
                // Closing all tips first leaves only the tapped one opening; for the tapped tip
                // itself the close does nothing, because its triangle is not yet visible.
                closeAllTips()
                setTipOpen(true, triangleFrame!!, button, selectedFrame!!, trianglePosition)
                layout.isSelected = true
            }
        }

        tipViewList.add(Pair(trianglePosition, layout))
        addView(layout, layoutParams)
    }

    /**
     * Closes every tip and deselects its view.
     */
    private fun closeAllTips() {
        tipViewList.forEach {
            val view = it.second
            val triangleFrame = view.findViewById<View>(R.id.triangle_container_frame)
            val selectedFrame = view.findViewById<View>(R.id.content_frame_selected)
            val buttonImageView = view.findViewById<ImageView>(R.id.bubble_image_view)
            setTipOpen(false, triangleFrame!!, buttonImageView!!, selectedFrame!!, it.first)
            view.isSelected = false
        }
    }

    /**
     * Opens or closes a tip with transitions and animations.
     */
    fun setTipOpen(isOpen: Boolean, triangleView: View, bubbleView: View, tipView: View, tipTrianglePosition: TipPosition) {
        // The triangle's visibility stands for the open state: the tip opens only when the
        // triangle is not VISIBLE and closes only when it is, so repeated calls with the same flag
        // do nothing.
        if (isOpen && triangleView.visibility != VISIBLE) {
            fadeOut(bubbleView, 300L)

            fadeIn(triangleView, 300L)

            val animSet = AnimationSet(false).apply {
                addAnimation(createAlphaAnimation(tipView, fromAlpha = 0, toAlpha = 1))
                addAnimation(createOpenScaleAnimation(tipView, tipTrianglePosition))
            }
            tipView.startAnimation(animSet)
        } else if (!isOpen && triangleView.visibility == VISIBLE) {
            fadeIn(bubbleView, 300L)

            fadeOut(triangleView, 300L)

            val animSet = AnimationSet(false).apply {
                addAnimation(createAlphaAnimation(tipView, fromAlpha = 1, toAlpha = 0))
                addAnimation(createCloseScaleAnimation(tipView, tipTrianglePosition))
            }
            tipView.startAnimation(animSet)
        }
    }

    /**
     * Fades a view in.
     */
    private fun fadeIn(view: View, duration: Long) {
        val fadeAnimation = createAlphaAnimation(view, fromAlpha = 0, toAlpha = 1)
        view.startAnimation(fadeAnimation)
    }
    /**
     * Fades a view out.
     */
    fun fadeOut(view: View, duration: Long) {
        val fadeAnimation = createAlphaAnimation(view, fromAlpha = 1, toAlpha = 0)
        view.startAnimation(fadeAnimation)
    }

    private fun createAlphaAnimation(view: View, fromAlpha: Int, toAlpha: Int): AlphaAnimation {
        return AlphaAnimation(fromAlpha.toFloat(), toAlpha.toFloat()).apply {
            // The view is made VISIBLE as soon as the animation is built, so a fade-in from an
            // INVISIBLE view can be seen. fillAfter holds the end alpha until the listener clears
            // it and, for a fade to 0, hides the view.
            view.visibility = VISIBLE
            duration = 300
            fillAfter = true
            setAnimationListener(TipsFrameViewAnimationListener(view, toAlpha))
        }
    }

    /**
     * Creates an opening scale animation.
     */
    private fun createOpenScaleAnimation(view: View, trianglePosition: TipPosition): ScaleAnimation {
        // The pivot sits on the triangle's side so the tip grows out of its pointer; for example,
        // TOP_RIGHT on a 200 by 80 view pivots at (200, 0).
        return when (trianglePosition) {
            TipPosition.TOP -> createScaleAnimation(view, fromAxis = 0, toAxis = 1, pivotXRatio = 0.5f, pivotYRatio = 0f)
            TipPosition.TOP_RIGHT -> createScaleAnimation(view, fromAxis = 0, toAxis = 1, pivotXRatio = 1f, pivotYRatio = 0f)
            TipPosition.TOP_LEFT -> createScaleAnimation(view, fromAxis = 0, toAxis = 1, pivotXRatio = 0f, pivotYRatio = 0f)
            TipPosition.LEFT -> createScaleAnimation(view, fromAxis = 0, toAxis = 1, pivotXRatio = 0f, pivotYRatio = 0.5f)
            TipPosition.BOTTOM -> createScaleAnimation(view, fromAxis = 0, toAxis = 1, pivotXRatio = 0.5f, pivotYRatio = 1f)
            TipPosition.RIGHT -> createScaleAnimation(view, fromAxis = 0, toAxis = 1, pivotXRatio = 1f, pivotYRatio = 0.5f)
        }
    }

    /**
     * Creates a closing scale animation.
     */
    private fun createCloseScaleAnimation(view: View, trianglePosition: TipPosition): ScaleAnimation {
        // Uses the same pivots as opening, so a closing tip shrinks back into its triangle.
        return when (trianglePosition) {
            TipPosition.TOP -> createScaleAnimation(view, fromAxis = 1, toAxis = 0, pivotXRatio = 0.5f, pivotYRatio = 0f)
            TipPosition.TOP_RIGHT -> createScaleAnimation(view, fromAxis = 1, toAxis = 0, pivotXRatio = 1f, pivotYRatio = 0f)
            TipPosition.TOP_LEFT -> createScaleAnimation(view, fromAxis = 1, toAxis = 0, pivotXRatio = 0f, pivotYRatio = 0f)
            TipPosition.LEFT -> createScaleAnimation(view, fromAxis = 1, toAxis = 0, pivotXRatio = 0f, pivotYRatio = 0.5f)
            TipPosition.BOTTOM -> createScaleAnimation(view, fromAxis = 1, toAxis = 0, pivotXRatio = 0.5f, pivotYRatio = 1f)
            TipPosition.RIGHT -> createScaleAnimation(view, fromAxis = 1, toAxis = 0, pivotXRatio = 1f, pivotYRatio = 0.5f)
        }
    }

    /**
     * Creates a scale animation from a given scale factor to another.
     */
    private fun createScaleAnimation(view: View, fromAxis: Int, toAxis: Int, pivotXRatio: Float, pivotYRatio: Float): ScaleAnimation {
        // Pivots are absolute pixels taken from the view's size when the animation is created; a
        // view with zero size pivots at its top-left.
        return ScaleAnimation(
            fromAxis.toFloat(), toAxis.toFloat(), fromAxis.toFloat(), toAxis.toFloat(), pivotXRatio * view.width, pivotYRatio * view.height
        ).apply {
            duration = 300
            fillAfter = true
        }
    }

    companion object
}

package com.gartaro.mobileappkit.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.AbsoluteLayout
import androidx.annotation.ColorInt

/**
 * This view will contain "tips" - additional views drawn on top of some other content.
 */
class TipsView : AbsoluteLayout
{
    // PUBLIC PROPERTIES
    /**
     * Setting this flag to true indicates that the view containing this TipsView instance is "visible"
     * on the screen. If set to false, then anything managed by this TipsView will be hidden.
     */
    var viewIsVisible = true
        set(value) {
            // Schedules a rebuild even when the value is unchanged.
            field = value
            scheduleRedraw()
        }
    /**
     * Setting this property to true indicates that some other element is drawn over the top of the TipsView
     * and so the tips should be hidden.
     */
    var viewIsObscured = false
        set(value) {
            field = value
            scheduleRedraw()
        }

    // PRIVATE CLASSES
    // A tip shown by this view
    private abstract class Tip

    // PRIVATE PROPERTIES
    private var styleRes = 0
    // Raw pixels, since the attribute is read with getDimensionPixelSize. The same applies to
    // tipMargin.
    private var tipPadding = 10
    private var tipMargin = 10
    @ColorInt
    private var tipColour = Color.WHITE
    private val tips = ArrayList<Tip?>()
    private fun scheduleRedraw() {
        // Rebuild the shown tips on a later pass of the UI thread
        this.post {
            // Clears every child before re-adding, so repeated rebuilds never duplicate tips.
            removeAllViews()
            // Visibility is read when the posted block runs, not when it was scheduled. When
            // hidden, the view is left with no children.
            if( tipsAreVisible ) {
                for( tip in tips )
                {
                    showTip( tip!! )
                }
            }
        }
    }
    private fun showTip( tip : Tip) {
        throw NullPointerException()
    }
    private val tipsAreVisible: Boolean
        get() {
            // All three conditions must hold. tipsEnabled lives in the companion, so it applies to
            // every TipsView at once.
            return tipsEnabled && viewIsVisible && !viewIsObscured
        }

    // CONSTRUCTORS
    constructor( context : Context?): super(context) { readStyleAttributes( context, null ) }
    constructor( context: Context?, attrs: AttributeSet?): super( context, attrs ) { readStyleAttributes( context, attrs ) }
    constructor( context: Context?, attrs: AttributeSet?, defStyleAttr : Int): super( context, attrs, defStyleAttr ) { readStyleAttributes( context, attrs ) }

    // METHODS
    private fun readStyleAttributes( context: Context?, attrs: AttributeSet?)
    {
        // With a null context, the defaults stay as they are: 10 px padding and margin, and white.
        if( context != null ) {
            val typedArray = context.obtainStyledAttributes( attrs, com.gartaro.mobileappkit.R.styleable.TipsView, 0, 0 )
            if( typedArray != null) {
                this.styleRes = typedArray.getResourceId(com.gartaro.mobileappkit.R.styleable.TipsView_tipsViewStyle, 0)
                // Each read falls back to the field's current value, so a missing attribute keeps
                // its default.
                this.tipPadding = typedArray.getDimensionPixelSize(com.gartaro.mobileappkit.R.styleable.TipsView_tipPadding, this.tipPadding)
                this.tipMargin = typedArray.getDimensionPixelSize(com.gartaro.mobileappkit.R.styleable.TipsView_tipMargin, this.tipMargin)
                this.tipColour = typedArray.getColor(com.gartaro.mobileappkit.R.styleable.TipsView_tipColour, this.tipColour)
                // Must come after the last read; the array cannot be used once recycled.
                typedArray.recycle()
            }
        }
    }
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)
    {
        super.onSizeChanged(w, h, oldw, oldh)
        // Tips are rebuilt after every size change.
        this.scheduleRedraw()
    }
    override fun onTouchEvent(event: MotionEvent?): Boolean
    {
        // Touches are not consumed, so they reach the views underneath this one.
        return false
    }

    // STATIC STUFF
    companion object {
        /**
         * Shared by all instances. While false, no TipsView shows any tips.
         */
        private var tipsEnabled = false
        private val registry = HashSet<Any>()
    }
}

/*
 * Routes FrameLayout measuring through the AspectRatioAware helpers: onMeasure hands both incoming
 * specs to measureWithAspectRatio, whose callback passes the specs it receives on to FrameLayout's
 * own measuring. Constructors that take an AttributeSet call readAttributes once the superclass
 * constructor has returned.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A [FrameLayout] with locked aspect ratio.
 */
class ARLockedFrameLayout : FrameLayout, AspectRatioAware {
    /**
     * Starts at 1f; the Context-only constructor reads no attributes, so in that case this value
     * stays until code assigns it.
     */
    override var aspectRatio: Float = 1f

    override fun readAttributes(context: Context, attrs: AttributeSet, defStyleAttr: Int,
                                defStyleRes: Int) {
        super.readAttributes(context, attrs, defStyleAttr, defStyleRes)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super.onMeasure is reached only through this lambda, so FrameLayout measures its
        // children with the specs the helper passes in.
        measureWithAspectRatio(widthMeasureSpec,
                               heightMeasureSpec) { width, height ->
            super.onMeasure(width, height)
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context,
                attrs: AttributeSet) : super(context, attrs) {
        // 0, 0 mean no default style attribute and no default style resource.
        readAttributes(context, attrs, 0, 0)
    }

    constructor(context: Context,
                attrs: AttributeSet,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(context, attrs, defStyleAttr, 0)
    }

    constructor(context: Context,
                attrs: AttributeSet,
                defStyleAttr: Int,
                defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        readAttributes(context, attrs, defStyleAttr, defStyleRes)
    }
}

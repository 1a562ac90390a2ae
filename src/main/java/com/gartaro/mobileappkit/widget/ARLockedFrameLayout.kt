package com.gartaro.mobileappkit.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Layouts can restrict their height, width or both based on a used defined aspect ratio.
 * Makes no assumptions about the aspect ratio of the view, though the default is 1:1.
 */
class ARLockedFrameLayout : FrameLayout, AspectRatioView
{
    // METHODS - AspectRatioView
    override val defaultAspectRatio: Float
        get()  = 1.0f
    // Starts at 1:1. Only the constructors that take attrs call initAspect.
    override var aspectRatio: Float = this.defaultAspectRatio

    // METHODS
    override fun onMeasure( widthMeasureSpec: Int, heightMeasureSpec: Int )
    {
        // super.onMeasure is passed as a callback because the interface's onMeasure cannot reach
        // this class's superclass itself. The callback receives the width and height measure specs.
        onMeasure( widthMeasureSpec, heightMeasureSpec )
        { width, height -> super<FrameLayout>.onMeasure( width, height ) }
    }

    fun initAspect(context: Context, attrs: AttributeSet?, defStyleAttr : Int, defStyleRes : Int)
    {
        applyAspectRatioAttributes( context, attrs, defStyleAttr, defStyleRes)
    }

    // CONSTRUCTORS
    constructor( context : Context, attrs : AttributeSet, defStyleAttr : Int) : super(context, attrs, defStyleAttr) {
        // No default style resource is passed; defStyleRes is always 0 here.
        initAspect(context, attrs, defStyleAttr, 0)
    }
    constructor( context : Context, attrs : AttributeSet) : super(context, attrs) {
        initAspect(context, attrs, 0, 0)
    }
    // This constructor skips initAspect, so aspectRatio keeps its 1:1 default.
    constructor( context : Context) : super(context)

    companion object
}

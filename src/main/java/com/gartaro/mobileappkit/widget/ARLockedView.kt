package com.gartaro.mobileappkit.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Views can restrict their height, width or both based on a used defined aspect ratio.
 * Makes no assumptions about the aspect ratio of the view, though the default is 1:1.
 */
abstract class ARLockedView : View, AspectRatioView
{
    // METHODS - AspectRatioView
    override val defaultAspectRatio: Float
        get()  = 1.0f
    // A subclass override of defaultAspectRatio is called here, during this class's constructor,
    // so it must not depend on the subclass's own fields.
    final override var aspectRatio: Float = this.defaultAspectRatio

    // METHODS
    override fun onMeasure( widthMeasureSpec: Int, heightMeasureSpec: Int )
    {
        // super.onMeasure is passed as a callback because the interface's onMeasure cannot reach
        // this class's superclass itself.
        onMeasure( widthMeasureSpec, heightMeasureSpec )
        { width, height -> super<View>.onMeasure( width, height ) }
    }

    // Open, and called from the constructors, so a subclass override runs before the subclass's
    // own fields are initialised.
    open fun initAspect(context: Context, attrs: AttributeSet?, defStyleAttr : Int, defStyleRes : Int)
    {
        applyAspectRatioAttributes( context, attrs, defStyleAttr, defStyleRes)
    }

    // CONSTRUCTORS
    constructor( context : Context, attrs : AttributeSet?, defStyleAttr : Int) : super(context, attrs, defStyleAttr) {
        initAspect(context, attrs, defStyleAttr, 0)
    }
    constructor( context : Context, attrs : AttributeSet?) : super(context, attrs) {
        initAspect(context, attrs, 0, 0)
    }
    // This constructor skips initAspect, so aspectRatio keeps its 1:1 default.
    constructor( context : Context) : super(context)

    companion object
}

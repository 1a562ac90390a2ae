package com.gartaro.arcolis.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View.MeasureSpec
import com.gartaro.arcolis.R

/**
 * aspectRatio is width divided by height.
 */
interface AspectRatioAware {
    var aspectRatio: Float

    /**
     * Reads the aspect ratio from the view's attributes.
     */
    fun readAttributes(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) =
        AspectRatioHelper.applyAttributes(this, context, attrs, defStyleAttr, defStyleRes)

    /**
     * Measures through parentOnMeasureFunction (the view's super.onMeasure) with the specs the
     * aspect ratio gives.
     */
    fun measureWithAspectRatio(widthMeasureSpec: Int, heightMeasureSpec: Int, parentOnMeasureFunction: (Int, Int) -> Unit) =
        AspectRatioHelper.measureWithAspectRatio(this, widthMeasureSpec, heightMeasureSpec, parentOnMeasureFunction)

    /**
     * Static helper class with functions to make a custom view aspect ratio aware.
     */
    abstract class AspectRatioHelper {
        companion object {
            /**
             * Applies custom view attributes to a view.
             */
            fun applyAttributes(
                view: AspectRatioAware,
                context: Context,
                attrs: AttributeSet,
                defStyle: Int,
                defStyleRes: Int
            ) {
                val attributes =
                    context.obtainStyledAttributes(
                        attrs,
                        R.styleable.ASPECT_RATIO_ATTRIBUTES,
                        defStyle,
                        defStyleRes
                    )
                // Attribute index 1 defaults to 1.0 (square). The clamp keeps the ratio positive,
                // so measuring never divides by zero.
                view.aspectRatio = attributes.getFloat(1, 1.0f).coerceIn(0.001f..1000f)
                attributes.recycle()
            }

            /**
             * Helper that applies the correct measuring on the parent view.
             */
            fun measureWithAspectRatio(view: AspectRatioAware, initialWidth: Int, initialHeight: Int, parentOnMeasureFunction: (Int, Int) -> Unit) {
                val widthMode = MeasureSpec.getMode(initialWidth)
                val widthSize = MeasureSpec.getSize(initialWidth)
                var measuredWidthSpec = initialWidth
                var measuredHeightSpec = initialHeight
                if (widthMode == MeasureSpec.EXACTLY) {
                    // Exact width, derive the height from the aspect ratio
                    measuredWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY)
                    // toInt() truncates, so 100 / 3.0 gives 33.
                    measuredHeightSpec = MeasureSpec.makeMeasureSpec((widthSize / view.aspectRatio).toInt(), MeasureSpec.EXACTLY)
                } else {
                    val heightMode = MeasureSpec.getMode(initialHeight)
                    val heightSize = MeasureSpec.getSize(initialHeight)
                    if (heightMode == MeasureSpec.EXACTLY) {
                        // Exact height, derive the width from the aspect ratio
                        measuredWidthSpec = MeasureSpec.makeMeasureSpec((heightSize * view.aspectRatio).toInt(), MeasureSpec.EXACTLY)
                        measuredHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
                    }
                }

                // Let the parent view know the actual dimensions to be applied
                parentOnMeasureFunction(measuredWidthSpec, measuredHeightSpec)
            }
        }
    }
}

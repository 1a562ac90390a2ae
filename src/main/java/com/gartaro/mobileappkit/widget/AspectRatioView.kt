/*
 * Keeps a custom view at a fixed width-to-height ratio. The ratio is read once from XML attributes
 * during construction, and the measure specs are then rewritten on every measure pass before being
 * handed to the view's own measurement callback. Implementers supply the default ratio and the
 * storage for the current one.
 */
package com.gartaro.mobileappkit.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import com.gartaro.arcolis.R

interface AspectRatioView {
    val defaultAspectRatio: Float

    var aspectRatio: Float

    fun applyAspectRatioAttributes(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int,
            defStyleRes: Int
    ) {
        var a: TypedArray = context.obtainStyledAttributes(
                attrs, R.styleable.AspectRatioView, defStyleAttr, defStyleRes);

        // The attribute value, or the default when it is absent, is clamped into 0.001..1000, so a
        // zero or negative value from XML still yields a positive ratio for the divisions in
        // onMeasure.
        aspectRatio = a.getFloat(
                R.styleable.AspectRatioView_aspectRatio,
                defaultAspectRatio
        ).coerceIn(0.001f..1e3f);
        // The TypedArray goes back to the framework once the float has been read and must not be
        // used after this call.
        a.recycle();
    }

    fun onMeasure(
            widthMeasureSpec: Int,
            heightMeasureSpec: Int,
            parentOnMeasureFunction: (width: Int, height: Int) -> Unit // Super.onMeasure(int width, int height)
    ) {
        var newWidthMeasureSpec = widthMeasureSpec;
        var newHeightMeasureSpec = heightMeasureSpec;

        var widthMode: Int = View.MeasureSpec.getMode(widthMeasureSpec);
        var widthSize: Int = View.MeasureSpec.getSize(widthMeasureSpec);

        // An exact width wins and sets height = width / ratio, e.g. 300px at ratio 1.5 gives an
        // exact 200px. Only when the width is not exact does an exact height set width = height *
        // ratio. If neither side is exact, both specs pass through unchanged.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            newWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY);
            newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec((widthSize / aspectRatio).toInt(), View.MeasureSpec.EXACTLY);
        } else {
            val heightMode: Int = View.MeasureSpec.getMode(heightMeasureSpec);
            val heightSize: Int = View.MeasureSpec.getSize(heightMeasureSpec);

            if (heightMode == View.MeasureSpec.EXACTLY) {
                newWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec((heightSize * aspectRatio).toInt(), View.MeasureSpec.EXACTLY);
                newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY);
            }
        }

        parentOnMeasureFunction(newWidthMeasureSpec, newHeightMeasureSpec);
    }
}

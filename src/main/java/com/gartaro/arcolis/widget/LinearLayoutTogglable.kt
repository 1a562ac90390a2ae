/*
 * A LinearLayout with an enabled and a disabled look. setEnabledAppearance restyles the layout and
 * also sets the flag that onInterceptTouchEvent reads, so one call controls both the appearance
 * and whether the children get touches.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.gartaro.arcolis.R

class LinearLayoutTogglable: LinearLayout {
    /**
     * Starts true, so a new layout passes touches to its children until
     * setEnabledAppearance(false) is called.
     */
    private var enabled = true

    fun setEnabledAppearance(enabled: Boolean) {
        this.enabled = enabled
        setBackgroundColor(ContextCompat.getColor(context, if (enabled) android.R.color.white else R.color.light_grey_accent))
        setAlpha(if (enabled) 1.0f else 0.4f)
    }

    // While disabled, touches are consumed here and never reach the children
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return !enabled
    }

    //region Interop constructors
    //--------------------------
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, i: Int) : super(context, attributeSet, i)
    //--------------------------
    //endregion

    companion object
}

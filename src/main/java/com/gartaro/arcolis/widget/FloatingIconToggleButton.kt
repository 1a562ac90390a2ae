/*
 * An image button that flips a boolean state on each click, tints itself with a "down" or "up"
 * color to show it, and reports the new state to onToggleChangedListener. Each constructor
 * registers multiClickListener with the MultiClickDetector and then calls initialize. The click
 * handler initialize installs toggles the state first and only then feeds the click to the
 * detector, which forwards detected multi-clicks to onMultiClickListener.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.calendar.MultiClickDetector
import com.gartaro.arcolis.R

class FloatingIconToggleButton : ImageView {
    private val multiClickDetector = MultiClickDetector(context)
    var onToggleChangedListener: ((Boolean) -> Unit)? = null
    var onMultiClickListener: (() -> Unit)? = null

    /**
     * This constructor calls initialize without attributes, so the click listener, tint and scale
     * type are set up here as well.
     */
    constructor(context: Context) : super(context) {
        multiClickDetector.registerMultiClickListener(7, multiClickListener)
        initialize(context, null, 0)
    }

    private fun initialize(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // The property initializer sets only the backing field and skips the custom setter, so
        // this assignment is what applies the initial "up" tint.
        toggleIsDown = false
        setOnClickListener {
            toggleIsDown = !toggleIsDown
            onToggleChangedListener?.invoke(toggleIsDown)
            // Every click in a multi-click sequence has already flipped the toggle and notified
            // the listener before the detector sees it.
            multiClickDetector.onClick(it)
        }
        setScaleType(ScaleType.FIT_CENTER)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        multiClickDetector.registerMultiClickListener(7, multiClickListener)
        initialize(context, attributeSet, 0)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        multiClickDetector.registerMultiClickListener(7, multiClickListener)
        initialize(context, attributeSet, defStyle)
    }

    var toggleIsDown: Boolean = false
        get() = field
        set(value) {
            field = value;
            // The filter is replaced on every assignment, even when the value is unchanged;
            // SRC_ATOP keeps the image's transparent pixels untinted.
            if (value)
                setColorFilter(
                    PorterDuffColorFilter(
                        ContextCompat.getColor(context, R.color.floating_icon_toggle_down),
                        PorterDuff.Mode.SRC_ATOP
                    )
                );
            else
                setColorFilter(
                    PorterDuffColorFilter(
                        ContextCompat.getColor(context, R.color.floating_icon_toggle_up),
                        PorterDuff.Mode.SRC_ATOP
                    )
                );
        }

    //-- Forwards multi-clicks to onMultiClickListener --
    private val multiClickListener = object : MultiClickDetector.OnMultiClickListener {
        override fun onMultiClick(view: View, clickCount: Int, xDP: Float, yDP: Float) {
            onMultiClickListener?.invoke()
        }
    }
}

/*
 * Shows an image inside a bordered background whose look follows a three-level state. Assigning
 * state picks an icon tint colour and a background; the tint goes onto a drawable read from the
 * view's attributes when it is built from XML.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.gartaro.arcolis.R

/**
 * A button drawn as an image enclosed in a border with different states: active, partially active,
 * and inactive.
 */
class BorderedImageButton : ImageView {

    /**
     * Holds the icon read from the first styled attribute. It is mutated so its colour filter does
     * not change other users of the same drawable. It stays null when only a Context is given, so
     * state changes then swap only the background.
     */
    private var tintedDrawable: Drawable? = null

    var state: State = State.INACTIVE
        set(state) {
            field = state
            val (colourId, backgroundResource) = when (state) {
                // INACTIVE and PARTIALLY_ACTIVE share the unhighlighted background and differ only
                // in icon colour.
                State.INACTIVE -> R.color.icon_disabled to R.drawable.bordered_button_background_unhighlighted
                State.PARTIALLY_ACTIVE -> R.color.icon_unhighlighted to R.drawable.bordered_button_background_unhighlighted
                State.ACTIVE -> R.color.icon_highlighted to R.drawable.bordered_button_background_highlighted
            }
            setBackgroundResource(backgroundResource)
            tintedDrawable?.let {
                it.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, colourId), PorterDuff.Mode.SRC_ATOP)
                setImageDrawable(it)
            }
        }

    enum class State {
        INACTIVE,
        PARTIALLY_ACTIVE,
        ACTIVE
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initAttributes(context, attributeSet, 0)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle) {
        initAttributes(context, attributeSet, defStyle)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet, defStyle: Int) {
        context.obtainStyledAttributes(attrs, R.styleable.BorderedImageButton).apply {
            tintedDrawable = getDrawable(0)?.mutate()
            recycle()
        }

        // Use the same padding in all directions.
        val padding = resources.getDimensionPixelSize(R.dimen.bordered_button_padding)
        setPadding(padding, padding, padding, padding)

        // The property initializer does not run the setter, so this assignment applies the
        // inactive colours and background.
        state = State.INACTIVE
    }

    companion object

}

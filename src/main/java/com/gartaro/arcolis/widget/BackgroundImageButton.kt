/*
 * An ImageView that redraws its background and icon tint on every enabled or pressed change.
 * setEnabled and setPressed each choose a background drawable and an icon colour. applyBackground
 * sets that background and tints the icon read from attribute index 0 with the colour, using
 * SRC_ATOP. readAttributes loads the icon, applies a fixed padding, then calls setEnabled with the
 * current state so the first look is drawn right away.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.gartaro.arcolis.R

/**
 * A button that changes its background and icon tint when pressed or disabled.
 */
class BackgroundImageButton : ImageView {
    private var backgroundDrawable: Drawable? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        readAttributes(context, attributeSet, 0)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context,
                                                                                         attributeSet,
                                                                                         defStyleAttr) {
        readAttributes(context, attributeSet, defStyleAttr)
    }

    private fun readAttributes(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) {
        context.obtainStyledAttributes(attributeSet, R.styleable.BackgroundImageButton).apply {
            // mutate() gives this view its own drawable state, so the colour filter set later does
            // not change other drawables loaded from the same resource.
            backgroundDrawable =
                getDrawable(0)?.mutate()
            recycle()
        }
        val dimen = resources.getDimensionPixelSize(R.dimen.bordered_button_padding)
        setPadding(dimen, dimen, dimen, dimen)
        // This calls the override below with the flag the view already has, only to apply the
        // matching background and tint.
        isEnabled = super.isEnabled()
    }

    private fun applyBackground(@DrawableRes background: Int, @ColorRes iconColor: Int) {
        setBackgroundResource(background)
        backgroundDrawable?.apply {
            // SRC_ATOP keeps the icon's alpha shape and paints the chosen colour over it.
            colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(context, iconColor), PorterDuff.Mode.SRC_ATOP)
            // The icon is set only when one was read; without it, only the background changes.
            setImageDrawable(backgroundDrawable)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (enabled) {
            applyBackground(R.drawable.background_image_button_background_unhighlighted,
                            R.color.icon_unhighlighted)
        } else {
            // Disabled and enabled share the same background; only the icon colour differs.
            applyBackground(R.drawable.background_image_button_background_unhighlighted,
                            R.color.icon_disabled)
        }
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        if (pressed) {
            applyBackground(R.drawable.background_image_button_background_highlighted,
                            R.color.icon_highlighted)
        } else {
            // On release the colour depends on the enabled state, so a disabled view that was
            // pressed returns to the disabled tint.
            applyBackground(R.drawable.background_image_button_background_unhighlighted,
                            if (isEnabled) R.color.icon_unhighlighted else R.color.icon_disabled)
        }
    }
}

/*
 * Finishes a fade started by TipsFrameView: clearing the animation drops its held alpha, and a
 * fade to 0 leaves the view INVISIBLE, which setTipOpen reads as the closed state.
 */
package com.gartaro.arcolis.ui.tips

import android.view.View
import android.view.animation.Animation

/**
 * Listener d'animation pour la gestion de l'animation personnalisée.
 */
class TipsFrameViewAnimationListener(
    private val view: View,
    private val toAlpha: Int
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}
    override fun onAnimationEnd(animation: Animation?) {
        view.clearAnimation()
        if (toAlpha == 0) view.visibility = View.INVISIBLE
    }
    override fun onAnimationRepeat(animation: Animation?) {}
}

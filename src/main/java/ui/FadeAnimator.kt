/*
 * Fades views in and out with linear alpha animations whose durations are read as milliseconds
 * from integer resources. Fading in makes the view visible before the animation starts; fading out
 * leaves the view shown while it animates and hides it only when the animation ends. Both
 * listeners clear the view's animation once it finishes, so the view does not keep a finished
 * animation attached.
 */
package ui

import android.content.res.Resources
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import androidx.annotation.IntegerRes

object FadeAnimator {

    private class FadeInListener(private val view: View) : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation?) {
            view.animation = null
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationStart(animation: Animation?) {
        }
    }

    private class FadeOutListener(private val view: View) : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation?) {
            view.animation = null
            // Without fillAfter the view would snap back to full opacity after the animation, so
            // it is hidden here instead.
            view.visibility = View.INVISIBLE
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationStart(animation: Animation?) {
        }
    }

    /**
     * One shared interpolator serves every fade.
     */
    val interpolator by lazy { LinearInterpolator() }

    fun fadeIn(view: View, resources: Resources, @IntegerRes resId: Int, startOffset: Long = 0L) {
        val duration = resources.getInteger(resId).toLong()

        val animation = AlphaAnimation(0f, 1f)
        animation.startOffset = startOffset
        animation.duration = duration
        animation.interpolator = interpolator
        // Applies alpha 0 during the start offset, so a delayed fade-in does not first flash at
        // full opacity.
        animation.fillBefore = true
        animation.setAnimationListener(FadeInListener(view))

        view.visibility = View.VISIBLE
        view.startAnimation(animation)
    }

    fun fadeOut(view: View, resources: Resources, @IntegerRes resId: Int) {
        val duration = resources.getInteger(resId).toLong()

        val animation = AlphaAnimation(1f, 0f)
        animation.duration = duration
        animation.interpolator = interpolator
        animation.setAnimationListener(FadeOutListener(view))

        view.startAnimation(animation)
    }

}

/*
 * A LinearLayout that slides itself sideways between a closed position at translationX 0 and an
 * open position at swipeOffset. Touch interception claims a gesture once it passes the touch slop.
 * The drag then follows the finger through the gesture detector's scroll callback. On release,
 * settle snaps the frame to one end. Each registered SwipeCallback hears state changes and a
 * progress value that is 1 when closed and 0 when open.
 */
package com.gartaro.arcolis.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.LinearLayout
import androidx.core.view.GestureDetectorCompat
import com.gartaro.arcolis.R

class SwipeableFrame : LinearLayout {
    interface SwipeCallback {
        /**
         * Notify when the swipe state has changed.
         * @param open True if open, false if closed.
         */
        fun onSwipeStateChanged(open: Boolean)

        /**
         * Provide progress updates. Will be trigger during a swipe
         * and also when the view is returning to its rest position.
         * @param progress A value between 0 - 1.
         */
        fun onSwipeProgress(progress: Float)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { readAttributes(context, attrs) }

    constructor(context: Context, attrs: AttributeSet, defaultStyle: Int) : super(context, attrs, defaultStyle) { readAttributes(context, attrs) }

    /**
     * Reports the target state first, then animates over 200 ms. Each frame sets translationX and
     * reports progress as 1 minus translation over swipeOffset, so with an offset of 300 a frame
     * at 100 gives about 0.67. Callers must set swipedRight before calling, since that is the
     * state reported.
     */
    fun animateTranslation(start: Float, end: Float) {
        listenerList.forEach {
            it.onSwipeStateChanged(swipedRight)
        }

        ValueAnimator.ofFloat(start, end).run {
            addUpdateListener {
                translationX = it.animatedValue as Float

                for (current in listenerList) {
                    current.onSwipeProgress(1f - ((it.animatedValue as Float) / swipeOffset))
                }
            }
            duration = 200
            start()
        }
    }

    fun slideOpen() {
        swipedRight = true
        animateTranslation(0f, swipeOffset)
    }

    fun slideClosed() {
        swipedRight = false
        animateTranslation(swipeOffset, 0f)
    }

    /**
     * The snap decision reads the view's translationX, while currentTranslation only sets where
     * the animation starts. With an offset of 300, a translation of 120 passes the 100 threshold
     * and opens; 90 closes.
     */
    fun settle(currentTranslation: Float) {
        // Snap open once the frame has moved past a third of the offset
        val currentOffset = if (translationX > swipeOffset / 3) {
            swipedRight = true
            swipeOffset
        } else {
            swipedRight = false
            0f
        }

        animateTranslation(currentTranslation, currentOffset)
    }

    /**
     * Only the decision to take over the gesture is made here. DOWN records the start point. MOVE
     * claims the stream once horizontal distance exceeds the slop, so later events reach
     * onTouchEvent. UP toggles the frame when clickToHide is set.
     */
    override fun onInterceptTouchEvent(motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {

            MotionEvent.ACTION_DOWN -> {
                downX = motionEvent.rawX
            }

            MotionEvent.ACTION_MOVE -> {
                if (!dragging) {
                    val rawDx = Math.abs(motionEvent.rawX - downX)
                    if (rawDx > touchSlop) {
                        dragging = true
                        return true
                    }
                    return false
                }

                return true
            }

            MotionEvent.ACTION_UP -> {
                if (clickToHide) {
                    if (swipedRight)
                        slideClosed()
                    else slideOpen()
                }
            }
        }

        return false
    }

    /**
     * Release or cancel ends a drag through settle and resets dragging; any other event drives the
     * gesture detector, whose onScroll moves the frame.
     */
    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        return when (motionEvent.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging)
                    settle(translationX)
                dragging = false
                true
            }

            else -> gestureDetector.onTouchEvent(motionEvent)
        }
    }

    private fun readAttributes(context: Context, attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SwipeableFrame)

        swipeOffset = a.getDimension(1, context.resources.getDimension(R.dimen.fixture_screen_zone_tab_slide_in_translation))
        clickToHide = a.getBoolean(0, false)
        if (clickToHide) {
            // A no-op listener, which makes the frame clickable
            setOnClickListener { }
        }

        a.recycle()
    }

    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Position is measured from the DOWN point recorded during interception, shifted by
         * swipeOffset when already open, then clamped to 0..swipeOffset. With an offset of 300 and
         * the frame open, moving 100 px left gives 200 and a progress of about 0.33.
         */
        override fun onScroll(event1: MotionEvent?, event2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            dragging = true
            event2?.run {
                if (action == MotionEvent.ACTION_MOVE) {
                    var xPos = rawX - downX
                    if (swipedRight) {
                        xPos += swipeOffset
                    }

                    val ensuredXPos = xPos.coerceIn(0f, swipeOffset)
                    listenerList.forEach {
                        it.onSwipeProgress(1 - (ensuredXPos / swipeOffset))
                    }

                    translationX = ensuredXPos
                }
            }

            return true
        }

        override fun onDown(event: MotionEvent): Boolean {
            return false
        }
    }

    val listenerList = ArrayList<SwipeCallback>()

    var clickToHide = false
    var swipeOffset = 0f
    var swipedRight = false
    private var dragging = false
    private var downX = 0f

    private val touchSlop: Int
    private val viewConfiguration: ViewConfiguration
    private val gestureDetector: GestureDetectorCompat

    /**
     * Property initializers and this block run before any secondary constructor body, so
     * readAttributes overwrites the defaults of swipeOffset and clickToHide rather than being
     * reset by them.
     */
    init {
        viewConfiguration = ViewConfiguration.get(context)
        touchSlop = viewConfiguration.scaledTouchSlop
        gestureDetector = GestureDetectorCompat(context, GestureListener())
    }

    companion object
}

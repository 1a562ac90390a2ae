/*
 * Remembers where and when a touch went down via start, then answers whether later points stay
 * within touch slop of that point and whether the tap timeout has not yet passed.
 */
package app.support

import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration

class TouchTracker {

    private var downX = 0.0f
    private var downY = 0.0f
    private var downTime: Long = 0
    private var lastX = 0.0f
    private var lastY = 0.0f

    fun isWithinSlop(x: Float, y: Float) = isWithinTouchSlop(downX, downY, x, y)
    fun isWithinSlop(motionEvent: MotionEvent) = isWithinSlop(motionEvent.x, motionEvent.y)

    fun getDownX() = downX
    fun getDownY() = downY

    fun start(x: Float, y: Float, time: Long = SystemClock.elapsedRealtime()) {
        downX = x
        downY = y
        downTime = time
        lastX = downX
        lastY = downY
    }
    /**
     * Stamps the time of this call, not the event's own time.
     */
    fun start(motionEvent: MotionEvent) = start(motionEvent.x, motionEvent.y)

    fun isWithinTapTimeout() = isWithinTapTimeout(downTime, SystemClock.elapsedRealtime())

    companion object {
        val viewConfiguration = ViewConfiguration()
        // Only a distance strictly below scaledTouchSlop counts as within; the timeout check below
        // is inclusive.
        fun isWithinTouchSlop(x1: Float, y1: Float, x2: Float, y2: Float) = MathUtils.distance(x1, y1, x2, y2) < viewConfiguration.scaledTouchSlop
        fun isWithinTapTimeout(downTime: Long, now: Long) = now - downTime <= ViewConfiguration.getTapTimeout()
    }
}

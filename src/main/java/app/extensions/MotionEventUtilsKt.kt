/*
 * Returns a pointer's position by id, or the origin when the event has no such pointer (index -1).
 */
package app.extensions

import android.view.MotionEvent
import app.calendar.Point2D

inline fun MotionEvent.getPointerPosition(pointerId: Int): Point2D
{
    val pointerIndex = findPointerIndex(pointerId)
    return when
    {
        pointerIndex >= 0 -> Point2D(getX(pointerIndex), getY(pointerIndex))
        else -> Point2D(0f, 0f)
    }
}

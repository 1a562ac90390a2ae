package app.ui.util

import android.view.MotionEvent
import android.view.View
import app.support.GeometryUtil

/**
 * Tests whether the coordinates of this [MotionEvent] lie within [view].
 * @param view [View] used for hit test.
 * @return Result of test, true if hit, otherwise false.
 */
fun MotionEvent.hitTest(view: View) =
    GeometryUtil.isPointInView(view, this.x, this.y)

/*
 * Point-in-rectangle tests with inclusive edges; view checks take coordinates local to the view,
 * spanning (0,0) to its width and height.
 */
package app.support

import android.view.View

object GeometryUtil {
    fun isInRect(left: Float, top: Float, right: Float, bottom: Float, x: Float, y: Float) = x in left..right && y in top..bottom
    fun containsPoint(width: Int, height: Int, x: Float, y: Float) = isInRect(0.0f, 0.0f, width.toFloat(), height.toFloat(), x, y)
    fun isPointInView(view: View, x: Float, y: Float) = containsPoint(view.width, view.height, x, y)
}

/*
 * Shows a PopupWindow at a point in window coordinates, placed beside or centred on that point
 * according to two anchors. The tied-view helpers first convert view-relative positions with
 * getLocationInWindow, then every path goes through showClamped, which flips the popup to the
 * other side of the point when it would cross a display edge and calls showAtLocation with
 * top-left gravity.
 */
package app.extensions

import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

inline fun PopupWindow.showAtTiedViewOffset(
    context: Context,
    tiedView: View,
    windowTokenView: View,
    positionX: Float,
    positionY: Float,
    horizontalAnchor: HorizontalAnchor,
    verticalAnchor: VerticalAnchor,
    width: Int,
    height: Int
)
{
    val tiedViewLocation = intArrayOf(0, 0)
    // Both offsets are added, so positionX and positionY are relative to tiedView's top-left
    // corner.
    tiedView.getLocationInWindow(tiedViewLocation)

    showClamped(
        context,
        windowTokenView,
        positionX + tiedViewLocation[0],
        positionY + tiedViewLocation[1],
        horizontalAnchor,
        verticalAnchor,
        width,
        height
    )
}

inline fun PopupWindow.showAtTiedView(
    context: Context,
    tiedView: View,
    windowTokenView: View,
    positionX: Float,
    positionY: Float,
    horizontalAnchor: HorizontalAnchor,
    verticalAnchor: VerticalAnchor,
    width: Int,
    height: Int,
)
{
    val tiedViewLocation = intArrayOf(0, 0)
    // Only y is offset by tiedView; positionX must already be in window coordinates.
    tiedView.getLocationInWindow(tiedViewLocation)
    showClamped(
        context,
        windowTokenView,
        positionX,
        positionY + tiedViewLocation[1],
        horizontalAnchor,
        verticalAnchor,
        width,
        height
    )
}

inline fun PopupWindow.showClamped(
    context: Context,
    windowTokenView: View,
    positionX: Float,
    positionY: Float,
    horizontalAnchor: HorizontalAnchor,
    verticalAnchor: VerticalAnchor,
    width: Int,
    height: Int
)
{
    var popupX = positionX
    var popupY = positionY

    // With no display found, the anchors are skipped and the point becomes the popup's top-left
    // corner.
    val display = (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay
    if (display != null)
    {
        val windowWidthHeight = Point()
        display.getSize(windowWidthHeight)

        val halfWidth = width * 0.5f
        val halfHeight = height * 0.5f

        // Reposition popup horizontally if outside window
        when (horizontalAnchor)
        {
            HorizontalAnchor.TO_LEFT ->
            {
                // TO_LEFT ends the popup at the point, unless fewer than width pixels lie to its
                // left: width 200, x 150 stays 150, x 500 becomes 300.
                if (popupX < width)
                {
                    // no adjustment
                }
                else
                {
                    popupX -= width
                }
            }
            HorizontalAnchor.CENTERED ->
            {
                // CENTERED starts at the point near the left edge, ends at it near the right edge,
                // and is centred otherwise: width 200 on a 1080 display, x 80 stays, x 1000
                // becomes 800, x 500 becomes 400.
                if (popupX < halfWidth)
                {
                    // no adjustment
                }
                else
                {
                    if (popupX > windowWidthHeight.x - halfWidth)
                    {
                        popupX -= width
                    }
                    else
                    {
                        popupX -= halfWidth
                    }
                }
            }
            HorizontalAnchor.TO_RIGHT ->
            {
                // TO_RIGHT starts at the point unless it would pass the right edge: width 200 on
                // 1080, x 950 becomes 750.
                if (popupX > windowWidthHeight.x - width)
                {
                    popupX -= width
                }
                else
                {
                    // no adjustment
                }
            }
        }

        // Reposition popup vertically if outside window
        when (verticalAnchor)
        {
            // Vertical anchors follow the same rules with height, ABOVE matching TO_LEFT and BELOW
            // matching TO_RIGHT.
            VerticalAnchor.ABOVE ->
            {
                if (popupY < height)
                {
                    // no adjustment
                }
                else
                {
                    popupY -= height
                }
            }
            VerticalAnchor.CENTERED ->
            {
                if (popupY < halfHeight)
                {
                    // no adjustment
                }
                else
                {
                    if (popupY > windowWidthHeight.y - halfHeight)
                    {
                        popupY -= height
                    }
                    else
                    {
                        popupY -= halfHeight
                    }
                }
            }
            VerticalAnchor.BELOW ->
            {
                if (popupY > windowWidthHeight.y - height)
                {
                    popupY -= height
                }
                else
                {
                    // no adjustment
                }
            }
        }
    }
    // Coordinates are truncated to whole pixels; windowTokenView supplies the window the popup
    // attaches to.
    showAtLocation(windowTokenView, Gravity.LEFT or Gravity.TOP, popupX.toInt(), popupY.toInt())
}

/**
 * Puts the popup just right of tiedView's right edge, vertically centred on the view.
 */
inline fun PopupWindow.showRightCentered(
    context: Context,
    tiedView: View,
    windowTokenView: View = tiedView,
    width: Int,
    height: Int
) = showAtTiedViewOffset(
        context,
        tiedView,
        windowTokenView,
        tiedView.width.toFloat(),
        tiedView.height * 0.5f,
        HorizontalAnchor.TO_RIGHT,
        VerticalAnchor.CENTERED,
        width,
        height
    )

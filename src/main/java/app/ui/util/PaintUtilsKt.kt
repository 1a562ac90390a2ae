package app.ui.util

import android.graphics.Paint

/**
 * Offset from the baseline that vertically centers text drawn with this paint.
 */
fun Paint.getVerticalCenterOffset(): Float {
    // ascent is negative and descent positive. With ascent -20 and descent 6, the offset is 7. Add
    // it to the center y to get the baseline.
    return -0.5f * (this.descent() + this.ascent())
}

/*
 * Each constant pairs a layout resource with a rule that turns an anchor point and the tip's width
 * and height into left and top margins on FrameLayout parameters. The right and bottom margins are
 * always zero, so only the left and top margins place the tip.
 */
package ui.tips

import android.widget.FrameLayout
import com.gartaro.arcolis.R

/**
 * Tip position enum.
 */
enum class TipPosition {
    TOP {
        override fun getLayout(): Int {
            return R.layout.tip_top_view_layout
        }

        override fun applyMargins(x: Int, y: Int, width: Int, height: Int, params: FrameLayout.LayoutParams) {
            // This centres the tip horizontally on the anchor: x = 300 and width = 200 give a left
            // margin of 200, and the top edge sits at y.
            params.setMargins(x - (width / 2), y, 0, 0)
        }
    },
    TOP_RIGHT {
        override fun getLayout(): Int {
            return R.layout.tip_top_right_view_layout
        }

        override fun applyMargins(x: Int, y: Int, width: Int, height: Int, params: FrameLayout.LayoutParams) {
            // The tip's right edge lines up with x and its top edge with y.
            params.setMargins(x - width, y, 0, 0)
        }
    },
    TOP_LEFT {
        override fun getLayout(): Int {
            return R.layout.tip_top_left_view_layout
        }

        override fun applyMargins(x: Int, y: Int, width: Int, height: Int, params: FrameLayout.LayoutParams) {
            params.setMargins(x, y, 0, 0)
        }
    },
    BOTTOM {
        override fun getLayout(): Int {
            return R.layout.tip_bottom_view_layout
        }

        override fun applyMargins(x: Int, y: Int, width: Int, height: Int, params: FrameLayout.LayoutParams) {
            // Lifting by the full height puts the tip's bottom edge on the anchor: y = 500 and
            // height = 120 give a top margin of 380.
            params.setMargins(x - (width / 2), y - height, 0, 0)
        }
    },
    LEFT {
        override fun getLayout(): Int {
            return R.layout.tip_left_view_layout
        }

        override fun applyMargins(x: Int, y: Int, width: Int, height: Int, params: FrameLayout.LayoutParams) {
            // Half the height, rounded down by integer division, centres the tip vertically on the
            // anchor.
            params.setMargins(x, y - (height / 2), 0, 0)
        }
    },
    RIGHT {
        override fun getLayout(): Int {
            return R.layout.tip_right_view_layout
        }

        override fun applyMargins(x: Int, y: Int, width: Int, height: Int, params: FrameLayout.LayoutParams) {
            // The right edge sits at x, and the tip is centred vertically as in LEFT.
            params.setMargins(x - width, y - (height / 2), 0, 0)
        }
    };

    abstract fun getLayout(): Int

    abstract fun applyMargins(x: Int, y: Int, width: Int, height: Int, params: FrameLayout.LayoutParams)
}

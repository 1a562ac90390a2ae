/*
 * Lists sixteen ways a fixture matrix can be arranged, each tied to a drawable icon. Stored
 * indices or names are mapped back to values, and TOP_LEFT_RIGHT_RIGHT is the fallback for
 * anything unknown.
 */
package app.project

import androidx.annotation.DrawableRes
import com.gartaro.arcolis.R

/**
 * fromIndex reads the declaration position, so reordering or inserting entries changes what stored
 * indices resolve to.
 */
enum class MatrixArrangement(@param:DrawableRes @field:DrawableRes val iconRes: Int) {
    TOP_LEFT_RIGHT_RIGHT(R.drawable.ic_matrix_arrangement_tl_rr),
    TOP_RIGHT_LEFT_LEFT(R.drawable.ic_matrix_arrangement_tr_ll),
    BOTTOM_LEFT_RIGHT_RIGHT(R.drawable.ic_matrix_arrangement_bl_rr),
    BOTTOM_RIGHT_LEFT_LEFT(R.drawable.ic_matrix_arrangement_br_ll),
    TOP_LEFT_RIGHT_LEFT(R.drawable.ic_matrix_arrangement_tl_rl),
    TOP_RIGHT_LEFT_RIGHT(R.drawable.ic_matrix_arrangement_tr_lr),
    BOTTOM_LEFT_RIGHT_LEFT(R.drawable.ic_matrix_arrangement_bl_rl),
    BOTTOM_RIGHT_LEFT_RIGHT(R.drawable.ic_matrix_arrangement_br_lr),
    TOP_LEFT_DOWN_DOWN(R.drawable.ic_matrix_arrangement_tl_dd),
    TOP_RIGHT_DOWN_DOWN(R.drawable.ic_matrix_arrangement_tr_dd),
    BOTTOM_LEFT_UP_UP(R.drawable.ic_matrix_arrangement_bl_uu),
    BOTTOM_RIGHT_UP_UP(R.drawable.ic_matrix_arrangement_br_uu),
    TOP_LEFT_DOWN_UP(R.drawable.ic_matrix_arrangement_tl_du),
    TOP_RIGHT_DOWN_UP(R.drawable.ic_matrix_arrangement_tr_du),
    BOTTOM_LEFT_UP_DOWN(R.drawable.ic_matrix_arrangement_bl_ud),
    BOTTOM_RIGHT_UP_DOWN(R.drawable.ic_matrix_arrangement_br_ud);

    companion object {
        val default: MatrixArrangement
            get() = TOP_LEFT_RIGHT_RIGHT

        fun fromIndex(index: Int?): MatrixArrangement {
            // Null, negative, or 16 and above all give the default. For example, fromIndex(3) is
            // BOTTOM_RIGHT_LEFT_LEFT, while fromIndex(16) is TOP_LEFT_RIGHT_RIGHT.
            return if (index != null && index >= 0 && index < values().size) {
                values()[index]
            } else {
                this.default
            }
        }

        fun fromName(name: String?): MatrixArrangement {
            for (sensor in values()) {
                // Exact, case-sensitive match on the constant name; null or a misspelling falls
                // through to the default.
                if (sensor.name == name) {
                    return sensor
                }
            }
            return this.default
        }
    }
}

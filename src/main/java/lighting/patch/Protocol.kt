/*
 * Lists the patch protocols; each one pairs a string resource for its display name, resolved
 * through Android Resources, with the Long value that getMaxUnits returns.
 */
package lighting.patch

import android.content.res.Resources
import com.gartaro.arcolis.R

enum class Protocol(
    private val nameResId: Int,
    private val maxUnits: Long,
) {
    DMX512(R.string.protocol_dmx512_display_name, 40L),
    ;

    fun getDisplayName(resources: Resources): String {
        return resources.getString(this.nameResId)
    }

    fun getMaxUnits(): Long {
        return this.maxUnits
    }

    companion object
}

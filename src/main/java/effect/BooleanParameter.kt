/*
 * Holds a named on/off setting, stored as "T" or "F" by describe and read back by parseBoolean.
 */
package effect

import java.util.Locale

class BooleanParameter : Parameter {
    companion object {
        fun parseBoolean(value: String?, default: Boolean = false): Boolean {
            return value?.lowercase(Locale.ROOT)?.let {
                // Only "t" or "true", in any case, give true; any other text gives false, so
                // default applies only to null.
                return it == "t" || it == "true"
            } ?: default
        }
    }

    var value: Boolean

    constructor(
        name: String,
        value: Boolean
    ) : super(name) {
        this.value = value
    }

    override fun describe(): String = if (value) "T" else "F"

    fun copyFrom(otherParam: BooleanParameter) {
        value = otherParam.value
    }

    override fun copy(): BooleanParameter {
        return BooleanParameter(text, value)
    }
}

/*
 * Holds a named whole-number setting with a maximum, stored as decimal text and read back by
 * parseIntOrDefault.
 */
package effect

class IntParameter : Parameter {

    companion object {
        fun parseIntOrDefault(value: String?, default: Int): Int {
            // Null becomes empty text, which fails toInt just as "4.2" does, so both give default.
            return try {(value ?: "").toInt() }
            catch (ex: Exception) { default }
        }
    }

    val max: Int
    var value: Int

    constructor(
        name: String,
        maximum: Int = 100,
        value: Int
    ) : super(name) {
        this.max = maximum
        this.value = value
    }

    override fun describe(): String = value.toString()

    fun copyFrom(otherParam: IntParameter) {
        value = otherParam.value
    }

    override fun copy(): IntParameter {
        return IntParameter(text, max, value)
    }
}

package effect

class SideParameter : Parameter {

    enum class Side(val code: String)
    {LEFT("L"), RIGHT("R")}

    companion object {
        /**
         * Any non-null string not starting with "L" or "l", including an empty one, reads as
         * RIGHT; defaultValue applies only to null.
         */
        fun parseSide(value: String?, defaultValue: Side): Side {
            return if (value != null) {
                if (value.startsWith("L", true)) Side.LEFT else Side.RIGHT
            } else {
                defaultValue
            }
        }
    }

    val minimum: Int
    val maximum: Int
    var side: Side

    constructor(
        name: String,
        minimum: Int,
        maximum: Int,
        value: Side
    ) : super(name) {
        this.minimum = minimum
        this.maximum = maximum
        this.side = value
    }

    override fun describe(): String {
        // "L" or "R", which parseSide reads back.
        return side.code
    }

    fun copyFrom(otherParam: SideParameter) {
        side = otherParam.side
    }

    override fun copy(): SideParameter {
        return SideParameter(name, minimum, maximum, side)
    }
}

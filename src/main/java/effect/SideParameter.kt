/*
 * Holds a named left/right choice with an icon for each side, stored as the code "L" or "R"; copy
 * keeps the icons, while copyFrom takes only the side.
 */
package effect

class SideParameter : Parameter {

    enum class Side(val code: String)
    {LEFT("L"), RIGHT("R")}

    companion object {
        fun parseSide(value: String?, defaultValue: Side): Side {
            return if (value != null) {
                // Any text starting with L in either case gives LEFT; other non-null text, even
                // empty text, gives RIGHT.
                if (value.startsWith("L", true)) Side.LEFT else Side.RIGHT
            } else {
                defaultValue
            }
        }
    }

    val leftIcon: Int
    val rightIcon: Int
    var side: Side

    constructor(
        name: String,
        leftIcon: Int,
        rightIcon: Int,
        value: Side
    ) : super(name) {
        this.leftIcon = leftIcon
        this.rightIcon = rightIcon
        this.side = value
    }

    override fun describe(): String {
        return side.code
    }

    fun copyFrom(otherParam: SideParameter) {
        side = otherParam.side
    }

    override fun copy(): SideParameter {
        return SideParameter(text, leftIcon, rightIcon, side)
    }
}

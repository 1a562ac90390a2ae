package effect

import android.content.Context
import android.view.View
import android.view.ViewGroup
import ui.SpinnerValueAdapter

class ChoiceParameter : Parameter {

    val options: Array<EffectValue>
    var value: EffectValue

    constructor(
        name: String,
        options: Array<EffectValue>,
        value: EffectValue
    ) : super(name) {
        this.options = options
        this.value = value
    }

    /**
     * The key is what gets stored. For StaticBasicEffect.Pattern it is the enum name, which
     * parseParameters reads back with valueOf.
     */
    override fun describe(): String = value.key

    fun copyFrom(otherParam: ChoiceParameter) {
        value = otherParam.value
    }

    override fun copy(): ChoiceParameter {
        // The copy shares the same options array and value objects.
        return ChoiceParameter(text, options, value)
    }

    class ChoiceAdapter : SpinnerValueAdapter {
        constructor(context: Context, optionList: List<EffectValue>)
                : super(context, optionList, 19)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            return createTextView(convertView).apply {
                text = getItem(position).getLabel(context)
            }
        }

        override fun getItem(position: Int): EffectValue {
            return items!!.elementAt(position) as EffectValue
        }
    }

    val selectedIndex: Int
        // A value not in options gives -1 from indexOf, which is shown as the first option.
        get() = options.indexOf(value).coerceAtLeast(0)




    companion object {
        /**
         * The constant of [default]'s enum whose key is [value], else the one whose ordinal
         * [value] holds (as written to project files), else [default].
         */
        fun <T> parseValue(value: String?, default: T): T where T : Enum<T>, T : EffectValue {
            val constants = default.declaringJavaClass.enumConstants ?: return default
            if (value == null) return default
            return constants.firstOrNull { it.key == value }
                ?: value.toIntOrNull()?.let { constants.getOrNull(it) }
                ?: default
        }
    }
}

package effect

import android.content.Context

/** A value that a ChoiceParameter offers: stored by its key, shown by its label. */
interface EffectValue {
    val key: String

    fun getLabel(context: Context): String
}

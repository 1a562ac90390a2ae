package app.calendar

import android.text.InputFilter
import android.text.Spanned

/**
 * Accepts an edit only when the whole text after it is empty or a whole number in range.
 */
class DigitRangeInputFilter(private val range: IntRange) : InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val result = StringBuilder(dest)
            .replace(dstart, dend, source.subSequence(start, end).toString())
            .toString()
        if (result.isEmpty()) return null
        // Only digits pass, so signs and spaces are refused; toIntOrNull then guards overflow.
        val value = if (result.all { it.isDigit() }) result.toIntOrNull() else null
        // null keeps the edit, an empty text refuses it.
        return if (value != null && value in range) null else ""
    }
}

package app.ui.util

/**
 * Joins the mapped items with ", ", skipping null or blank texts unless [includeBlank] is set.
 */
fun <T> Array<out T>.joinToString(
    includeBlank: Boolean = false,
    mappingFunction: (Int, T) -> String? = { _, item -> item.toString() }
): String =
    StringBuilder().run {
        // The separator stays empty until the first item is written, so there is no leading ", "
        // and skipped items leave no double separator: ["a", "", "b"] gives "a, b".
        var separator = ""
        this@joinToString.forEachIndexed { index, item ->
            val text = mappingFunction(index, item)
            // With includeBlank set, a null text is still appended and shows up as "null".
            if (includeBlank || text?.isNotBlank() == true) {
                append(separator)
                append(text)
                separator = ", "
            }
        }
        toString()
    }

package app.variant

/**
 * The app's kind of cloud file: its type name and the description its files carry.
 */
enum class AppVariant(private val fileType: String, private val description: String) {
    ARCOLIS_DESIGNER("ArcolisDesignerProject", "Arcolis Designer project");

    fun title(): String = fileType

    fun message(): String = description
}

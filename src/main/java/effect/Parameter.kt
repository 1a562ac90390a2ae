package effect

/**
 * An effect parameter.
 */
sealed class Parameter(val text: String) {

    /**
     * @return a copy of this parameter.
     */
    abstract fun copy(): Parameter

    /**
     * @return a summary of this parameter.
     */
    abstract fun describe(): String

    companion object
}

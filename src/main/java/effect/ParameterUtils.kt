package effect

/**
 * Copies of this list of effect parameters.
 *
 * @return a new list of parameter instances with the same state as this list
 */
fun List<Parameter>.copyAll(): List<Parameter> {
    // Every element is copied, so the result shares no instances with this list. An empty list
    // gives an empty list.
    return indices.map {
        this[it].copy()
    }
}

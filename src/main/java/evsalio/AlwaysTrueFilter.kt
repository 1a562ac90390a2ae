package evsalio

/** Accepts all values. */
object AlwaysTrueFilter : (Any) -> Boolean {
    /**
     * Ignores its argument, so every value passes the filter.
     */
    override fun invoke(it: Any): Boolean = true
}

package evsalio

import java.text.SimpleDateFormat

/** Factory for ISO date format parsers. */
object IsoDateFormatFactory : () -> SimpleDateFormat {
    /**
     * Builds a new instance per call because SimpleDateFormat holds mutable state. The pattern has
     * no zone, so the default time zone applies.
     */
    override fun invoke(): SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
}

package evsalio

import java.util.UUID

/**
 * Makes the uids of new project items, such as fixture groups, as random UUID strings.
 */
object UidGenerator {
    fun newUid(): String = UUID.randomUUID().toString()
}

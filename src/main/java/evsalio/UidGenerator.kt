package evsalio

import java.util.UUID

object UidGenerator {
    fun newUid(): String = UUID.randomUUID().toString()
}

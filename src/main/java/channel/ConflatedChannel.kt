package channel

import kotlinx.coroutines.internal.UndeliveredElementException
import kotlinx.coroutines.internal.callUndeliveredElementCatchingException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal open class ConflatedChannel<E>(onUndeliveredElement: ((E) -> Unit)?) : AbstractChannel<E>(onUndeliveredElement) {

    private val lock = ReentrantLock()
    private var value: Any? = EMPTY

    // stores the new element; the element it replaces is reported as undelivered
    @Suppress("UNCHECKED_CAST")
    private fun replaceValue(element: Any?): UndeliveredElementException? {
        val previousValue = value
        // EMPTY means nothing is buffered, so nothing is replaced and the callback is not invoked.
        val undeliveredElementException = if (previousValue === EMPTY) {
            null
        } else {
            // A throwing callback is caught and returned rather than thrown, so the new element is
            // still stored below.
            onUndeliveredElement?.callUndeliveredElementCatchingException(previousValue as E)
        }
        value = element
        return undeliveredElementException
    }

    override fun describeState(): String = lock.withLock { "(value=$value)" }

    // result is `OFFER_SUCCESS | Closed`
    override fun offerInternal(element: E): Any? {
        var receive: ReceiveOrClosed<E>? = null
        lock.withLock {
            val closed = closedForSend
            if (closed != null) return closed
            // if there is someone to remove this element from buffer for us...
            if (value === EMPTY) {
                loop@ while (true) {
                    receive = takeFirstReceiveOrPeekClosed() ?: break@loop // nobody is waiting to receive
                    if (receive is Closed<*>) return receive // if the first thing there is Closed, then return it
                    val token = receive!!.tryResumeReceive(element, null)
                    // A null token means this receiver could not take the element, so the next one
                    // is tried.
                    if (token != null) return@withLock
                }
            }
            // add to buffer
            replaceValue(element)?.also { throw it }
            return OFFER_SUCCESS
        }
        // a waiting receiver took the element; resume it outside the lock
        receive!!.completeResumeReceive(element)
        return receive!!.offerResult
    }

    /**
     * This takes the same lock as offerInternal, so a receiver cannot be queued between the
     * receiver check and buffering there.
     */
    override fun enqueueReceiveInternal(receive: Receive<E>): Boolean = lock.withLock {
        super.enqueueReceiveInternal(receive)
    }

    final override val isBufferAlwaysFull: Boolean get() = false
    final override val isBufferEmpty: Boolean get() = lock.withLock { value === EMPTY }

    // result is `E | POLL_FAILED | Closed`
    override fun pollInternal(): Any? {
        lock.withLock {
            val value = value
            // A buffered element is still returned after close. Closed is reported only once the
            // buffer is empty.
            if (value === EMPTY) return closedForSend ?: POLL_FAILED
            this.value = EMPTY
            return value
        }
    }
}

/*
 * Starts suspend blocks on the calling thread without a dispatcher and routes their immediate
 * result or exception to the completion. The first function feeds a plain continuation and
 * installs the completion's thread context only for the synchronous part. The second works on a
 * ScopeCoroutine, turns a synchronous result into the coroutine's final state, and returns
 * COROUTINE_SUSPENDED whenever the caller has to wait.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

// Runs the block in the current thread until its first suspension, with the completion's context installed.
internal fun <R, T> (suspend (R) -> T).startCoroutineUndispatched(receiver: R, completion: Continuation<T>) {

    val actualCompletion = probeCoroutineCreated(completion)

    val value = try {

        val context = completion.context

        val oldValue = updateThreadContext(context, null)

        try {

            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)

        } finally {

            // Restoring in finally keeps the installed thread-context elements from staying on
            // this thread when the block throws.
            restoreThreadContext(context, oldValue)
        }

    } catch (e: Throwable) {

        // A synchronous throw goes to the completion as a failure instead of escaping to the
        // caller.
        actualCompletion.resumeWith(Result.failure(e))

        return
    }

    // COROUTINE_SUSPENDED means the block will resume the completion itself later.
    if (value !== COROUTINE_SUSPENDED) {

        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

// Starts the block undispatched and returns its result directly unless it suspends or waits for children.
internal fun <T, R> ScopeCoroutine<T>.startUndispatchedOrReturn(receiver: R, block: suspend R.() -> T): Any? {

    val result = try {

        block.startCoroutineUninterceptedOrReturn(receiver, this)

    } catch (e: Throwable) {

        // Wrapping the exception lets makeCompletingOnce record it as a failed state.
        CompletedExceptionally(e)
    }

    if (result === COROUTINE_SUSPENDED) {

        return COROUTINE_SUSPENDED
    }

    val state = makeCompletingOnce(result)

    // Children are still running, so the result is delivered later through the coroutine.
    if (state === COMPLETING_WAITING_CHILDREN) {

        return COROUTINE_SUSPENDED
    }

    if (state is CompletedExceptionally) {

        throw state.cause
    }

    return state.unboxState()
}

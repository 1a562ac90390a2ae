/*
 * Keeps one nullable context and pushes it to listeners. A listener added while a context is set
 * is called with it at once, and each setContext call reaches every registered listener.
 * clearContext notifies no one.
 */
package context

import android.content.Context
import androidx.activity.contextaware.OnContextAvailableListener
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Holds the current Android context and notifies listeners when it is set.
 */
class ContextHolder {
    private val listeners = CopyOnWriteArraySet<OnContextAvailableListener>()

    @Volatile
    private var currentContext: Context? = null

    val context: Context?
        get() = currentContext

    fun addListener(l: OnContextAvailableListener) {
        // Reads the volatile field once into a local, so the null check and the callback use the
        // same value.
        val ctx = currentContext
        if (ctx != null) {
            l.onContextAvailable(ctx)
        }
        listeners.add(l)
    }

    fun clearContext() {
        currentContext = null
    }

    fun setContext(ctx: Context) {
        currentContext = ctx

        for (l: OnContextAvailableListener in listeners) {
            l.onContextAvailable(ctx)
        }
    }

    fun removeListener(l: OnContextAvailableListener) {
        listeners.remove(l)
    }
}

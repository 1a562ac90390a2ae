/*
 * Serves as a saved-state provider for the registry. restoreIfNeeded reads the registry's restored
 * bundle once, under a fixed key. consumeState then hands out each entry of that bundle and
 * removes it. saveState writes out what is left, plus the non-empty bundle from each entry of the
 * lazily built handles store, and clears restored.
 */
package androidx.lifecycle

import android.os.Bundle
import androidx.savedstate.SavedStateRegistry

internal class SavedStateHandlesProvider(
    savedStateRegistry: SavedStateRegistry,
    viewModelStoreOwner: j0_2,
) : SavedStateRegistry.SavedStateProvider {
    private val savedStateRegistry: SavedStateRegistry
    private var savedStateProvider: Bundle? = null
    private var restored = false
    private val handlesStore = lazy {
        z_2.e(viewModelStoreOwner)
    }

    override fun saveState(): Bundle {
        val outState = Bundle()
        savedStateProvider?.run {
            outState.putAll(this)
        }

        val handlesStore = handlesStore.value
        handlesStore.f().forEach { (key, value) ->
            val handleSavedState = value.d().saveState()
            // Entries whose saved bundle equals Bundle.EMPTY are skipped and add no key to
            // outState.
            if (handleSavedState != Bundle.EMPTY) {
                outState.putBundle(key, handleSavedState)
            }
        }

        restored = false
        return outState
    }

    fun consumeState(key: String): Bundle? {
        restoreIfNeeded()
        val consumedState = savedStateProvider?.getBundle(key)
        savedStateProvider?.remove(key)
        // Dropping the bundle once its last key is consumed makes later calls return null
        // directly.
        if (savedStateProvider?.isEmpty == true) {
            savedStateProvider = null
        }
        return consumedState
    }

    fun restoreIfNeeded() {
        if (restored) {
            return
        }

        savedStateProvider = savedStateRegistry.consumeRestoredStateForKey("androidx.lifecycle.internal.SavedStateHandlesProvider")
        restored = true
        handlesStore.value
    }

    init {
        this.savedStateRegistry = savedStateRegistry
    }
}

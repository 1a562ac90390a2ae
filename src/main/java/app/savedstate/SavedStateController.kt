/*
 * Owns a SavedStateRegistry for a SavedStateRegistryOwner and drives its attach, restore and save
 * steps. attach must run while the owner's lifecycle is still INITIALIZED. restoreState attaches
 * lazily and must run before the owner reaches STARTED. saveState writes the registry's contents
 * into the given Bundle.
 */
package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner

class SavedStateController private constructor(

    private val owner: SavedStateRegistryOwner

) {

    private var isAttached = false

    private val savedStateRegistry = SavedStateRegistry()

    fun getSavedStateRegistry() =

        savedStateRegistry

    companion object {

        @JvmStatic
        fun create(owner: SavedStateRegistryOwner) =

            SavedStateController(owner)
    }

    fun attach() {

        val lifecycle = owner.lifecycle

        check(lifecycle.currentState == Lifecycle.State.INITIALIZED) {

            "Restarter must be created only during owner's initialization stage"
        }

        // The Recreator is registered as a lifecycle observer before the registry attaches to the
        // same lifecycle.
        lifecycle.addObserver(Recreator(owner))

        savedStateRegistry.performAttach(lifecycle)

        // The flag lets restoreState attach only on its first call.
        isAttached = true
    }

    fun restoreState(savedState: Bundle?) {

        if (!isAttached) {

            attach()
        }

        val seller = owner.lifecycle

        // Throws IllegalStateException once the owner is STARTED or RESUMED.
        check(!seller.currentState.isAtLeast(Lifecycle.State.STARTED)) {

            "performRestore cannot be called when owner is ${seller.currentState}"
        }

        savedStateRegistry.performRestore(savedState)
    }

    fun saveState(outBundle: Bundle) {

        savedStateRegistry.performSave(outBundle)
    }
}

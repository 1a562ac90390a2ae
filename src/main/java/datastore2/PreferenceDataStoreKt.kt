package datastore2

import android.content.Context
import datastore.e_2
import e0.b_2
import kotlin.properties.ReadOnlyProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Creates a [ReadOnlyProperty] delegate for a Context that lazily builds a single
 * data store for the given name.
 *
 * @param name The name of the preferences; the store file is derived from it.
 * @param corruptionHandler Accepted but not passed on to the store.
 * @param produceMigrations A function which produces the migrations used to
 *   initialize the store with existing data.
 * @param scope The coroutine scope handed to the store.
 */
public fun createDataStore(
    name: String,
    corruptionHandler: b_2<*>? = null,
    produceMigrations: (Context) -> List<*> = { listOf() },
    scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
): ReadOnlyProperty<Context, e_2<*>> {
    // Each call builds a separate delegate with its own cached store, and the default scope
    // argument is evaluated anew on every call.
    return PreferenceDataStoreDelegate(name, corruptionHandler, produceMigrations, scope)
}

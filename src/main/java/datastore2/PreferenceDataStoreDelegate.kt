package datastore2

import android.content.Context
import datastore.e_2
import e0.b_2
import g0.c_2
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope

/**
 * Property delegate that creates one data store from the application context on
 * first access and returns the same instance afterwards.
 *
 * @param name The name of the preferences; the store file is derived from it.
 * @param corruptionHandler Accepted but not passed on to the store.
 * @param produceMigrations A function which produces the migrations used to
 *   initialize the store with existing data.
 * @param scope The coroutine scope handed to the store.
 */
public class PreferenceDataStoreDelegate(
    private val name: String,
    corruptionHandler: b_2<*>?,
    private val produceMigrations: (Context) -> List<*>,
    private val scope: CoroutineScope
) : ReadOnlyProperty<Context, e_2<*>> {
    /**
     * Volatile lets the unlocked fast path see a store published by another thread without taking
     * the lock.
     */
    @Volatile
    private var cachedStore: e_2<*>? = null
    private val lock = Any()

    override fun getValue(thisRef: Context, property: KProperty<*>): e_2<*> {
        return cachedStore ?: synchronized(lock) {
            // Checked again under the lock so two threads racing past the first read build only
            // one store.
            if(cachedStore == null) {
                // The application context keeps the cached store from holding the first caller's
                // context; later callers' contexts are ignored.
                val applicationContext = thisRef.applicationContext
                cachedStore = c_2.a.a(
                    null,
                    produceMigrations(applicationContext),
                    scope
                ) {
                    dataStoreFile(applicationContext, name)
                }
            }
            cachedStore!!
        }
    }
}

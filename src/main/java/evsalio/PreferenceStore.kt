/*
 * Reads and writes a private SharedPreferences file, caching boolean values in memory so repeated
 * reads skip the file and unchanged writes are skipped. Strings are never cached.
 */
package evsalio

import android.content.Context
import android.content.SharedPreferences

/**
 * Provides access to the Arcolis application shared preferences.
 * Boolean values are kept in an in-memory cache.
 */
class PreferenceStore(applicationContext: Context) {

    private val context = applicationContext

    /**
     * Holds only keys that were read from or written to the file. An absent key is never cached,
     * so its default is checked against the file on every call.
     */
    private val cache = HashMap<String, Boolean>()

    private val preferences = lazy {
        context.getSharedPreferences(
            "ArcolisSharedPrefs",
            Context.MODE_PRIVATE
        )
    }

    fun removePreference(key: String) {
        cache.remove(key)
        getSharedPreferences().edit().remove(key).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        cache[key]?.let {
            return it
        }
        return if (getSharedPreferences().contains(key)) {
            val value = getSharedPreferences().getBoolean(key, defaultValue)
            cache[key] = value
            value
        } else {
            defaultValue
        }
    }

    fun getString(key: String, defaultValue: String? = null): String? {
        return getSharedPreferences().getString(key, defaultValue)
    }

    fun putString(key: String, value: String?) {
        getSharedPreferences().edit().putString(key, value).apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        //Check in memory cache.....
        cache[key]?.let {
            if (it == value) return
        }
        //Check we need to do anything...
        if (getSharedPreferences().contains(key) && (getSharedPreferences().getBoolean(key, value) == value)) {
            return
        }
        // apply writes asynchronously. The cache is updated right after, so later getBoolean calls
        // see the new value before the disk write ends.
        getSharedPreferences().edit().putBoolean(key, value).apply()
        cache[key] = value
    }

    /**
     * @return the application's shared preferences, loaded on first use.
     */
    private fun getSharedPreferences(): SharedPreferences {
        return preferences.value
    }

    companion object

}

/*
 * Reads preferences from a stream with f_2.O and rethrows any InvalidProtocolBufferException as a
 * CorruptionException that keeps the parse error as its cause, so callers only see the corruption
 * type.
 */
package datastore2

import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException
import datastore2.f_2
import java.io.InputStream

public abstract class PreferencesSerializers {
    public companion object PreferencesSerializer {
        @Throws(CorruptionException::class)
        public fun readFrom(input: InputStream): f_2 {
            try {
                return f_2.O(input)
            } catch (exception: InvalidProtocolBufferException) {
                throw CorruptionException("Unable to parse preferences proto.", exception)
            }
        }
    }
}

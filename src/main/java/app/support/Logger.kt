/*
 * Wraps android.util.Log: each method cuts the tag to at most 23 characters, checks isLoggable,
 * then logs with or without the throwable.
 */
package app.support

import android.os.Build
import android.util.Log

object Logger {
    /**
     * Keeps the first 23 characters; a 30-character tag loses its last 7, and shorter tags pass
     * unchanged.
     */
    private fun truncateTag(tag: String) = tag.slice(0 until minOf(tag.length, 23))

    // Before API 26 tags longer than 23 characters are not allowed
    private fun isLoggable(tag: String, priority: Int): Boolean {
        // Callers here always pass truncated tags, so the length test always passes; INFO and
        // higher always log, while DEBUG also needs Log.isLoggable to allow that tag.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || tag.length <= 23) &&
                (priority >= Log.INFO || Log.isLoggable(tag, priority))
    }

    @JvmStatic
    @JvmOverloads
    fun debug(tag: String, message: String, e: Throwable? = null) {
        with(truncateTag(tag)) {
            if (isLoggable(this, Log.DEBUG))
                if (e != null) Log.d(this, message, e) else Log.d(this, message)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, message: String, e: Throwable? = null) {
        with(truncateTag(tag)) {
            if (isLoggable(this, Log.ERROR))
                if (e != null) Log.e(this, message, e) else Log.e(this, message)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun info(tag: String, message: String, e: Throwable? = null) {
        with(truncateTag(tag)) {
            if (isLoggable(this, Log.INFO))
                if (e != null) Log.i(this, message, e) else Log.i(this, message)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun warn(tag: String, message: String, e: Throwable? = null) {
        with(truncateTag(tag)) {
            if (isLoggable(this, Log.WARN))
                if (e != null) Log.w(this, message, e) else Log.w(this, message)
        }
    }
}

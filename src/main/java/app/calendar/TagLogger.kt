package app.calendar

import android.os.Build
import android.util.Log
import java.util.regex.Pattern

/**
 * Wraps android.util.Log. Every tag is cut to 23 characters first. Info and error always pass the
 * level check. Debug output depends on Log.isLoggable for the cut tag.
 */
object TagLogger {
   /** Matches trailing anonymous class suffixes such as "$1$2". */
   private val ANONYMOUS_CLASS = Pattern.compile("(\\\$\\d+)+\$")

   /**
    * @param  tag
    * *
    * @return tag truncated to 23 characters.
    */
   private fun truncateTag(tag: String): String {
      // Tags of 23 characters or fewer come back unchanged. A 30-character tag keeps its first 23
      // characters.
      return tag.substring(0, tag.length.coerceAtMost(23))
   }

   /**
    * @param  tag
    * *
    * @param  level
    * *
    * @return Whether we should actually log at the given level with the given tag.
    */
   private fun shouldLog(tag: String, level: Int): Boolean {
      // Tags longer than 23 characters are rejected before Android O. Info and above always log;
      // lower levels depend on the tag's loggable setting.
      return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || tag.length <= 23) &&
            (level >= Log.INFO || Log.isLoggable(tag, level))
   }

   /**
    * Log at debug level if we're enabled for the given tag.
    *
    * @param  tag      Debug category.
    * *
    * @param  message  The message to log.
    */
   fun debug(tag: String, message: String) {
      // The tag is already cut here, so the length test in shouldLog always passes and only the
      // level decides.
      val finalTag = truncateTag(tag)
      if (shouldLog(finalTag, Log.DEBUG))
         Log.d(finalTag, message)
   }

   /**
    * Log at debug level if we're enabled for the given tag.
    *
    * @param  tag      Debug category.
    * *
    * @param  message  The message to log.
    * *
    * @param  cause    The cause (a.k.a. inner exception) for this log message.
    */
   fun debugWithCause(tag: String, message: String, cause: Throwable) {
      val finalTag = truncateTag(tag)
      if (shouldLog(finalTag, Log.DEBUG))
         Log.d(finalTag, message, cause)
   }

   /**
    * Log at error level, regardless of logging configuration.
    *
    * @param  tag      Debug category.
    * *
    * @param  message  The message to log.
    */
   fun error(tag: String, message: String) {
      val finalTag = truncateTag(tag)
      if (shouldLog(finalTag, Log.ERROR))
         Log.e(finalTag, message)
   }

   /**
    * Log at error level, regardless of logging configuration.
    *
    * @param  tag      Debug category.
    * *
    * @param  message  The message to log.
    * *
    * @param  cause    The cause (a.k.a. inner exception) for this log message.
    */
   fun errorWithCause(tag: String, message: String, cause: Throwable) {
      val finalTag = truncateTag(tag)
      if (shouldLog(finalTag, Log.ERROR))
         Log.e(finalTag, message, cause)
   }

   /**
    * Log at info level, regardless of logging configuration.
    *
    * @param  tag      Debug category.
    * *
    * @param  message  The message to log.
    */
   fun info(tag: String, message: String) {
      val finalTag = truncateTag(tag)
      if (shouldLog(finalTag, Log.INFO))
         Log.i(finalTag, message)
   }

   /** Logs the message at debug level together with the current stack trace. */
   fun traceNotAnError(tag: String, message: String) {
      val logMessage = "=== This is not an error: " + message + "  ==="
      try {
         // Throwing and catching records the stack trace at this call, and debugWithCause prints
         // it. Like any debug message, it shows only when debug is loggable for the tag.
         throw RuntimeException(logMessage)
      } catch (exc: Exception) {
         debugWithCause(tag, logMessage, exc)
      }

   }
}

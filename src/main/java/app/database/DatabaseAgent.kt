/*
 * Base SQLiteOpenHelper that gives subclasses helpers for opening, closing and using the writable
 * database, with errors logged through Logger and then returned or rethrown. usingDatabase is the
 * main path: it opens a database unless one is passed in, can turn on foreign keys and a
 * transaction, and runs the block. Its finally step then undoes those settings and closes only a
 * database it opened itself. When isDebug is true, each open and close logs the caller's stack
 * trace, so unbalanced pairs can be traced.
 */
package app.database

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import app.support.Logger

import java.util.UUID

abstract class DatabaseAgent(context : Context, name : String, version : Int)
	: SQLiteOpenHelper(context, name, null, version)
{
	protected open var isDebug = false

	protected fun SQLiteDatabase.closeDatabase()
	{
		this.close()
		if (isDebug)
		{
			// Thrown only to log the caller's stack trace
			try { throw Exception() } catch (e : Exception)
			{ Logger.debug("ADatabaseAgent", "<<<<< Close database", e) }
		}
	}

	/**
	 * Any failure is logged as "Unable to <description>" and swallowed, so the caller never sees
	 * an exception from this statement.
	 */
	protected fun SQLiteDatabase.executeSql(sql : String, description : String)
	{
		try { execSQL(sql) } catch (t : Throwable)
		{ logError("Unable to $description", t) }
	}

	protected fun getWriteableDatabaseOrThrow(enableForeignKeys : Boolean = false): SQLiteDatabase
	{
		val database = writableDatabase
		if (isDebug)
		{
			// Thrown only to log the caller's stack trace
			try { throw Exception() } catch (e : Exception)
			{ Logger.debug("ADatabaseAgent", ">>>>> Open database", e) }
		}
		if (enableForeignKeys) database.execSQL("PRAGMA foreign_keys = ON")
		return database ?: throw createError("Unable to get writable database")
	}

	/**
	 * Builds and logs a new Throwable, then returns it so callers can write throw
	 * createError(...).
	 */
	protected fun createError(message : String) = reportThrowable(Throwable(message))
	/**
	 * Logs the throwable under the given message and returns the same instance unchanged.
	 */
	protected fun wrapError(message : String, throwable : Throwable) =
			throwable.apply { logError(message, throwable) }
	protected fun reportThrowable(t : Throwable): Throwable
	{
		logThrowable(t)
		return t
	}

	protected fun logError(message : String, t : Throwable) =
			Logger.error("ADatabaseAgent", message, t)
	protected fun logThrowable(t : Throwable) =
			Logger.error("ADatabaseAgent", t.message ?: "Error", t)

	protected fun ContentValues.putRandomUuid(key : String) =
			put(key, UUID.randomUUID().toString())

	protected inline fun <T> usingDatabase(
			database : SQLiteDatabase? = null,
			enableForeignKeys : Boolean = false,
			transaction : Boolean = false,
			noinline finally : ((SQLiteDatabase) -> T)? = null,
			crossinline tryBlock : (SQLiteDatabase) -> T) : T
	{
		// A database passed in belongs to the caller and is left open; only one opened here is
		// closed at the end.
		val isFromOpen = database == null
		val db = database ?: getWriteableDatabaseOrThrow()
		// Set on rollback so the finally step does not issue COMMIT after ROLLBACK.
		var rolledBack = false
		try
		{
			if (enableForeignKeys) db.execSQL("PRAGMA foreign_keys = ON")
			if (transaction) db.execSQL("BEGIN TRANSACTION")
			return tryBlock(db)
		}
		catch (t : Throwable)
		{
			if (transaction)
			{
				rolledBack = true
				// A failed rollback is ignored so that the original error is the one rethrown.
				try { db.execSQL("ROLLBACK") } catch (ignore : Throwable) {}
			}
			throw wrapError("Error performing database access", t)
		}
		finally
		{
			finally?.invoke(db)
			if (enableForeignKeys) db.execSQL("PRAGMA foreign_keys = OFF")
			if (transaction && !rolledBack) db.execSQL("COMMIT")
			if (isFromOpen) db.closeDatabase()
		}
	}

	// Formats a value as an SQL literal; the index argument is ignored
	protected val sqlEscaper : (Int, Any?) -> String by lazy {
		{ _ : Int, item : Any? ->
			if (item == null) "NULL" else if (item is String) DatabaseUtils.sqlEscapeString(item) else item.toString()
		}
	}
	companion object
	{
	}
}

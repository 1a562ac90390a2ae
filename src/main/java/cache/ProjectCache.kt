package cache

import android.content.Context
import java.io.File

/**
 * A folder in the app's cache for the files that the hardware side keeps while it runs. It is
 * emptied when the hardware starts and removed when it stops.
 */
object ProjectCache
{
	private const val FOLDER_NAME = "project-cache"

	private var folder: File? = null

	/**
	 * Empties the folder, creating it when missing.
	 */
	@Synchronized
	fun clear(context: Context)
	{
		folder = File(context.cacheDir, FOLDER_NAME).apply {
			deleteRecursively()
			mkdirs()
		}
	}

	/**
	 * Removes the folder and what is left in it. Nothing happens before clear.
	 */
	@Synchronized
	fun flush()
	{
		folder?.deleteRecursively()
		folder = null
	}
}

/*
 * Keeps one SQLite table, Project, that links a local project to its cloud copy through a
 * generated sync_uid. Each row also records the local update time and the cloud name, date,
 * version and checksum seen at the last sync. Callers insert a row when a project is first linked,
 * read every row back as ProjectRecord objects, patch chosen columns by sync_uid, and delete
 * either by sync_uid or all at once. The five data methods are synchronized on the helper.
 * Deleting or updating one project throws when the row count is not exactly one, and insert throws
 * when SQLite returns a negative id.
 */
package app.projectsync

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.database.DatabaseAgent
import app.ui.util.getLong
import app.ui.util.getStringOrThrow

/**
 * Any change to the version number runs onUpgrade, which discards every stored project row.
 * Each call opens the database and closes it again, so calls from the sync's thread and from the
 * main thread run one at a time.
 */
class ProjectDatabaseHelper(context: Context) : DatabaseAgent(context, "project_sync.db", 10) {

    private fun dropProjectTable(database: SQLiteDatabase) {

        val statement = "DROP TABLE Project"

        database.executeSql(
            statement,
            "drop table"
        )
    }

    /**
     * Deletes with no where clause and returns the count that SQLiteDatabase.delete reports, so an
     * empty table gives 0 and raises no error, unlike deleteProject.
     */
    @Synchronized
    fun deleteAll(): Int = usingDatabase { database ->
        database.delete("Project", null, null)
    }

    /**
     * Removes the one row whose sync_uid matches; the id is bound as a selection argument rather
     * than pasted into the SQL.
     */
    @Synchronized
    fun deleteProject(syncUID: String) = usingDatabase { database ->
        val rows = database.delete(
                "Project",
                "sync_uid=?",
                arrayOf(syncUID)
        )
        // sync_uid is the primary key, so more than one match is not expected; zero means the id
        // is unknown, and both cases are thrown as errors after the delete has already run.
        when {
            rows == 0 ->
                throw createError(
                        "Unable to delete project #$syncUID: no rows deleted"
                )
            rows != 1 ->
                throw createError(
                        "Error deleting project #$syncUID: $rows rows deleted"
                )
        }
    }

    /**
     * Returns the SQLite row id, not the sync_uid; the sync_uid is made inside this method, so a
     * caller that needs it must read it back through getAllProjects.
     */
    @Synchronized
    fun insertProject(

        projectLUID: String,
        cloudUID: String,
        syncLastLocalUpdated: Long,
        syncLastCloudName: String,
        syncLastCloudUpdatedDate: String,
        syncLastCloudVersion: Long,
        syncLastCloudChecksum: String

    ) : Long {

        return usingDatabase { database ->

            val id = database.insert(

                "Project",
                null,
                ContentValues().apply {

                    // The primary key is generated here on every insert rather than supplied, so
                    // two inserts for the same local and cloud pair give two rows.
                    putRandomUuid("sync_uid")
                    put("local_uid", projectLUID)
                    put("cloud_uid", cloudUID)
                    put("last_local_updated_utc_millis", syncLastLocalUpdated)
                    put("last_cloud_name", syncLastCloudName)
                    put("last_cloud_updated_date", syncLastCloudUpdatedDate)
                    put("last_cloud_version", syncLastCloudVersion)
                    put("last_cloud_checksum", syncLastCloudChecksum)
                }
            )
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a negative id
            // becomes an error here.
            if (id >= 0) id else throw createError("Unable to insert project")
        }
    }

    /**
     * Builds one ProjectRecord per row through the constructor that takes the three ids plus the
     * sync snapshot; localName, localLastUpdatedUTCMillis and the live cloud fields stay null, and
     * an empty table gives an empty list.
     */
    @Synchronized
    fun getAllProjects(): List<ProjectRecord> {

        val projects = mutableListOf<ProjectRecord>()

        usingDatabase { database ->

            database.rawQuery("SELECT * FROM Project", null).use { cursor ->
                while (cursor.moveToNext()) {
                    // Values are read by column name, so the column order returned by SELECT *
                    // does not matter.
                    with(cursor) {
                        projects.add(
                            ProjectRecord(

                                syncUID = getStringOrThrow("sync_uid"),
                                localUID = getStringOrThrow("local_uid"),
                                cloudUID = getStringOrThrow("cloud_uid"),
                                syncLastLocalUpdatedUTCMillis = getLong(
                                    "last_local_updated_utc_millis"
                                ),
                                syncLastCloudName = getStringOrThrow("last_cloud_name"),
                                syncLastCloudUpdatedDate = getStringOrThrow(
                                    "last_cloud_updated_date"
                                ),
                                syncLastCloudVersion = getLong("last_cloud_version"),
                                syncLastCloudChecksum = getStringOrThrow("last_cloud_checksum")

                            )
                        )
                    }
                }
            }
        }

        return projects

    }

    /**
     * Changes only the columns whose arguments are non-null, keyed by syncUID, so no column can be
     * set to null through this method. Passing only syncUID leaves the ContentValues empty, which
     * SQLiteDatabase.update rejects with an exception.
     */
    @Synchronized
    fun updateProject(

        syncUID: String,
        projectLUID: String? = null,
        cloudUID: String? = null,
        syncLastLocalUpdated: Long? = null,
        syncLastCloudName: String? = null,
        syncLastCloudUpdatedDate: String? = null,
        syncLastCloudVersion: Long? = null,
        syncLastCloudChecksum: String? = null

    ) = usingDatabase { database ->

        val rows = database.update(
                "Project",
                ContentValues().apply {
                    // For example, updateProject(uid, syncLastCloudVersion = 7) writes only
                    // last_cloud_version = 7, and the other six columns keep their stored values.
                    projectLUID?.also { put("local_uid", it) }
                    cloudUID?.also { put("cloud_uid", it) }
                    syncLastLocalUpdated?.also { put("last_local_updated_utc_millis", it) }
                    syncLastCloudName?.also { put("last_cloud_name", it) }
                    syncLastCloudUpdatedDate?.also { put("last_cloud_updated_date", it) }
                    syncLastCloudVersion?.also { put("last_cloud_version", it) }
                    syncLastCloudChecksum?.also { put("last_cloud_checksum", it) }
                },
                "sync_uid=?",
                arrayOf(syncUID)
        )

        // As in deleteProject, zero matched rows and more than one are both thrown as errors, here
        // after the update has been applied.
        when {
            rows == 0 ->
                throw createError(
                        "Unable to update project #$syncUID: no rows updated"
                )

            rows != 1 ->
                throw createError(
                        "Error updating project #$syncUID: $rows rows updated"
                )
        }
    }

    override fun onCreate(database: SQLiteDatabase) {

        // Every column except sync_uid is NOT NULL, so an insert that left any of the seven values
        // out would fail.
        val statement = "CREATE TABLE Project ( sync_uid                       TEXT     PRIMARY KEY, local_uid                      TEXT     NOT NULL, cloud_uid                      TEXT     NOT NULL, last_local_updated_utc_millis  TEXT     NOT NULL, last_cloud_name                TEXT     NOT NULL, last_cloud_updated_date        TEXT     NOT NULL, last_cloud_version             INTEGER  NOT NULL, last_cloud_checksum            TEXT     NOT NULL  )"

        database.execSQL(statement)
    }

    override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

        dropProjectTable(database)

        // onCreate has to follow the drop, or the database would be left at the new version with
        // no Project table for later calls.
        onCreate(database)
    }

    companion object {

    }

}

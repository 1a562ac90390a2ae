/*
 * Keeps a device-side list of projects in step with files held by a cloud service, using a local
 * database of sync records to tell what changed on each side since the last sync. Every trigger
 * (requestImmediateSync, setAutoSyncEnabled, setCloudAvailable, setDelegate, the timer) goes
 * through startSyncIf, which either ends at once with an UNABLE_* mode or starts a run now or
 * after a delay on the main-thread handler. startSync runs on a coroutine: it fetches the cloud
 * file list, merges it with the local projects and stored sync records, and passes each merged
 * record to syncProjectList, which chooses one action per record. The shared SyncResult then
 * reaches finishSyncWith on the main thread, which tells listeners and the delegate, runs a
 * deferred runAfterSync function, and either reschedules auto-sync or turns it off and shows an
 * alert. The syncScheduled flag stops runs from overlapping, and user conflict choices are kept in
 * the resolutions map for the next run.
 */
package app.projectsync

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.gartaro.arcolis.R
import app.support.Logger
import app.support.TimeUtils
import com.gartaro.mobileappkit.cloud.CloudAgent
import com.gartaro.mobileappkit.cloud.model.api.APIFileData
import com.gartaro.mobileappkit.cloud.model.api.APIFileResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * context is only used to build the sync-record database; cloudAgent carries out every listing,
 * upload, download and delete.
 */
class ProjectSyncer( private val context: Context, private val cloudAgent: CloudAgent ) {

    // Properties --------------------------------------------------------------

    private val handler = Handler( Looper.getMainLooper() )

    /**
     * The same instance is posted and removed, so cancelScheduledSync drops only pending timer
     * runs. When it fires it passes the current auto-sync flag, so a timer set while auto-sync was
     * on only reports UNABLE_NOT_ALLOWED if auto-sync has since been turned off.
     */
    private val syncRunnable = Runnable { startSyncIf( isAutoSyncEnabled() ) }

    /**
     * Created on first use, which is the first computeProjects, sync action or refresh call.
     */
    private val cloudStore by lazy {
        ProjectDatabaseHelper( context )
    }

    /**
     * Keyed by the sync record id: finishSyncWith stores syncResult.projectId, which
     * syncProjectList sets from syncUID. Cases D and F read it on the next run. Nothing in this
     * class removes entries, so a choice keeps applying to later runs for the same record.
     */
    private val resolutions = HashMap<String, ResolutionChoice>()

    /**
     * Supplies local projects and performs local-side work and alerts. While it is null,
     * startSyncIf ends every trigger with UNABLE_NO_DELEGATE.
     */
    private var delegate : UserAlertListener? = null
    private var autoSyncEnabled = false

    /**
     * When false, startSyncIf ends with UNABLE_NO_CLOUD after the delegate and permission checks
     * have passed.
     */
    private var cloudAvailable = false

    /**
     * Deadline on the elapsedRealtime clock. It starts at 0 and requestImmediateSync sets it back
     * to 0, which makes currentTime >= nextSyncTime true in startSyncIf.
     */
    private var nextSyncTime = 0L
    /**
     * Set by startSync when it claims a run and cleared only in finishSyncWith. It blocks a second
     * run and tells runAfterSync whether a run is in flight.
     */
    private var syncScheduled = false

    /**
     * Written on the main thread by runAfterSync and finishSyncWith, and read by syncProjectList
     * on the coroutine thread at the top of each record, so volatile makes a new value visible to
     * the loop between records.
     */
    @Volatile
    private var pendingPostSyncFunction : (( ) -> Unit)? = null

    /**
     * Delay in milliseconds before the next auto-sync after a successful run (30000 ms is 30
     * seconds).
     */
    private var syncIntervalMs = 30000L

    /**
     * One-shot listeners: finishSyncWith clears the progress list and calls each finished listener
     * exactly once before clearing that list too.
     */
    private val progressListeners = ArrayList<( Float ) -> Unit>()
    private val finishedListeners = ArrayList<( SyncMode ) -> Unit>()

    // Functions ---------------------------------------------------------------

    private fun cancelScheduledSync() {
        handler.removeCallbacks( syncRunnable )
    }

    /**
     * Forces a run now if the delegate and cloud allow it, whether or not auto-sync is on.
     * Resetting nextSyncTime makes the time check pass at once.
     */
    fun requestImmediateSync(
        enableAutoSync: Boolean = false,
        onSyncProgress: (( Float ) -> Unit)? = null,
        onSyncFinished: (( SyncMode ) -> Unit)? = null )
    {
        if ( isDebug ) {
            logger( "ProjectSyncer", "requestImmediateSync( enableAutoSync = $enableAutoSync, onSyncProgressListener, onSyncFinishedListener )" )
        }
        nextSyncTime = 0L
        if ( enableAutoSync ) {
            // This already calls startSyncIf(true) before the listeners below are added. If that
            // starts a run, the later call at the end finds syncScheduled set and does nothing,
            // and the listeners still get this run's result because finishSyncWith reads the lists
            // only when it ends.
            setAutoSyncEnabled( true )
        }
        onSyncProgress?.let {
            progressListeners += it
        }
        onSyncFinished?.let {
            finishedListeners += it
        }
        // Passing true skips the autoSyncEnabled check, so this one-off run happens even while
        // auto-sync is off.
        startSyncIf( true )
    }

    private fun notifyProgress(
        progress: Float
    ) {
        // Called only through handler.post from syncProjectList, so listeners run on the main
        // thread.
        progressListeners.forEach {
            it( progress )
        }
    }

    private fun scheduleSync(
        delayMs: Long
    ) {
        // The callers cancel first (startSyncIf before its time check, finishSyncWith before it
        // reschedules), so at most one timer run is pending.
        handler.postDelayed( syncRunnable, delayMs )
    }

    fun setAutoSyncEnabled(
        enabled: Boolean
    ) {
        autoSyncEnabled = enabled
        // Enabling tries a run at once. Disabling goes through startSyncIf(false) to
        // finishSyncWith with UNABLE_NOT_ALLOWED, which clears syncScheduled and fires the
        // finished listeners even if a coroutine run is still going.
        startSyncIf( enabled )
    }

    fun isAutoSyncEnabled(): Boolean = autoSyncEnabled

    fun setCloudAvailable(
        available: Boolean
    ) {
        cloudAvailable = available
        // Re-checks with the current auto-sync flag, so cloud becoming available starts a run only
        // when auto-sync is on.
        startSyncIf( autoSyncEnabled )
    }

    fun setDelegate(
        listener: UserAlertListener?
    ) {
        delegate = listener
        // Setting null makes startSyncIf report UNABLE_NO_DELEGATE. A non-null delegate starts a
        // run if auto-sync and the cloud allow it.
        startSyncIf( autoSyncEnabled )
    }

    fun setResolution(
        projectId: String?,
        resolution: ResolutionChoice
    ) {
        // A null id is ignored. The choice is read by syncProjectList on a later run and is not
        // used by the current one.
        projectId?.let {
            resolutions[ it ] = resolution
        }
    }

    /**
     * Stops auto-sync and runs the function either now or, if a run is in flight, after
     * syncProjectList gives up at its next record and finishSyncWith calls it.
     */
    fun runAfterSync(
        postSyncFunction: () -> Unit
    ) {
        // Must be read before setAutoSyncEnabled(false), because that call reaches finishSyncWith,
        // which resets syncScheduled to false.
        val syncInFlight = syncScheduled
        cancelScheduledSync()
        setAutoSyncEnabled( false )
        if ( syncInFlight ) {
            // The in-flight loop sees this non-null value at its next record, stops, and lets
            // finishSyncWith invoke it.
            pendingPostSyncFunction = postSyncFunction
        } else {
            // Clears any earlier deferred function so a later finishSyncWith does not run it as
            // well.
            pendingPostSyncFunction = null
            postSyncFunction()
        }
    }

    /**
     * Claims the run by setting syncScheduled before any async work, so a second trigger during
     * the run does nothing. The work runs on GlobalScope's default dispatcher.
     */
    private fun startSync() {
        if ( syncScheduled ) {
            return
        }
        syncScheduled = true
        delegate?.let { listener ->
            GlobalScope.launch {
                // Child coroutine on Main. It runs alongside the sync and is not waited for.
                launch( Dispatchers.Main ) {
                    listener.dismiss()
                }
                // One mutable result shared with syncProjectList. It starts as SUCCESS and is
                // changed to a failure or conflict mode only when one happens.
                val syncResult = SyncResult()
                try {
                    // The callback gets the cloud files. Local projects are first joined with the
                    // stored sync records (computeProjects), and then with the cloud records by
                    // cloudUID (mergeLocalMetadata).
                    cloudAgent.getFilesSync( listener.getTitle(), true ) {
                        val cloudProjects = it.toProjectMetadata()
                        if ( isDebug ) {
                            cloudProjects.logProjectList( "Cloud" )
                        }
                        val combinedProjects = mergeLocalMetadata( computeProjects(), cloudProjects )
                        if ( isDebug ) {
                            combinedProjects.logProjectList( "Combined" )
                        }
                        // Runs inside the callback, so the per-project uploads, downloads and
                        // deletes start from the thread that getFilesSync calls back on.
                        syncProjectList( combinedProjects, syncResult )
                    }
                } catch ( e: Throwable ) {
                    Logger.error("ProjectSyncer", "Unable to perform full project sync", e )
                    // Also catches the RuntimeException that syncProjectList throws for a failed
                    // project. Its message later becomes the name text of the sync error alert.
                    syncResult.type = SyncMode.THROWABLE
                    syncResult.throwable = e
                }
                launch( Dispatchers.Main ) {
                    // Sent to Main so that listeners, the handler and the delegate are handled on
                    // the main thread.
                    finishSyncWith( syncResult )
                }
            }
        }
    }

    /**
     * The checks run in order and the first failure wins: with no delegate and no cloud the result
     * is UNABLE_NO_DELEGATE. If a run is already in flight, no branch matches and nothing is
     * reported; the current run reports when it ends.
     */
    private fun startSyncIf( syncIsAllowed: Boolean ) {
        if ( isDebug ) {
            logger( "ProjectSyncer", "startSyncIf( syncIsAllowed = $syncIsAllowed )" )
            logger( "ProjectSyncer", "  delegate = $delegate, syncIsAllowed = $syncIsAllowed, cloudIsAvailable = $cloudAvailable" )
        }
        when {
            delegate == null -> finishSyncWith( SyncResult( SyncMode.UNABLE_NO_DELEGATE ) )
            !syncIsAllowed -> finishSyncWith( SyncResult( SyncMode.UNABLE_NOT_ALLOWED ) )
            !cloudAvailable -> finishSyncWith( SyncResult( SyncMode.UNABLE_NO_CLOUD ) )
            !syncScheduled -> {
                cancelScheduledSync()
                // elapsedRealtime is monotonic and ignores wall-clock changes, which suits a
                // deadline.
                val currentTime = SystemClock.elapsedRealtime()
                if (currentTime >= nextSyncTime) {
                    startSync()
                } else {
                    // Waits out the rest of the interval, for example deadline 50000 and now 42000
                    // gives a 8000 ms delay.
                    scheduleSync( nextSyncTime - currentTime )
                }
            }
        }
    }

    /**
     * Sets only the cloud fields of each record. The local and sync fields are filled in later by
     * mergeLocalMetadata when a local or stored record has the same cloudUID.
     */
    private fun List<APIFileData>.toProjectMetadata(): List<ProjectRecord> {
        val list = mutableListOf<ProjectRecord>()
        this.forEach {
            with( it ) {
                list += ProjectRecord(
                    cloudUID = uid,
                    cloudName = name,
                    cloudURL = publicUrl,
                    cloudLastUpdatedDate = updatedDate,
                    cloudLastVersion = version,
                    cloudLastChecksum = checksum,
                )
            }
        }
        return list
    }

    /**
     * A null response or a null error list gives false; only an empty error list counts as
     * success.
     */
    private fun APIFileResponse?.hasNoErrors() : Boolean = this?.errors?.isEmpty() ?: false
    /**
     * Logs each error with its index. Nothing is logged for a null response or an empty list.
     */
    private fun APIFileResponse?.logFileErrors() {
        if ( this != null && errors.isNotEmpty() ) {
            Logger.error("ProjectSyncer", "File response error(s):" )
            errors.forEachIndexed { index, error ->
                Logger.error("ProjectSyncer", "  #$index : code = ${error.code}, statusCode = ${error.statusCode}, name = ${error.name}" )
            }
        }
    }

    /**
     * Debug dump used only when isDebug is set.
     */
    private fun List<ProjectRecord>.logProjectList(
        label: String
    ) {
        Logger.debug("ProjectSyncer", "$label Projects" )
        Logger.debug("ProjectSyncer", "------------------" )
        forEach {
            Logger.debug("ProjectSyncer", "$it" )
        }
    }

    // Local project metadata combined with the stored sync records
    private fun computeProjects(): ArrayList<ProjectRecord> {
        // Stays empty when there is no delegate or getAlerts returns null; in that case the
        // database is not read and the whole run sees only cloud records.
        var projects : ArrayList<ProjectRecord> = arrayListOf()
        delegate?.getAlerts()?.let {
            val localProjectMetadataList = it
            val syncProjectMetadataList = cloudStore.getAllProjects()
            if ( isDebug ) {
                localProjectMetadataList.logProjectList( "Local" )
                syncProjectMetadataList.logProjectList( "Sync" )
            }
            projects = mergeSyncMetadata( localProjectMetadataList, syncProjectMetadataList )
        }
        return projects
    }

    /**
     * Mutable result of one run. projectId and projectName are overwritten for each record, so at
     * the end they describe the last record examined, which is the one that stopped the loop when
     * a conflict or delete failure happens.
     */
    private class SyncResult(
        var type: SyncMode = SyncMode.SUCCESS,
        var throwable: Throwable? = null,
        var isUpdated: Boolean = false,
        var projectId: String? = null,
        var projectName: String? = null
    )

    /**
     * Maps each local UID to whether its last-synced local time is at least its current local
     * time. Examples: synced 1000 and local 900 gives true; local 1200 gives false. A missing sync
     * time counts as 0 and a missing local time as Long.MAX_VALUE, so either gives false. Records
     * without a localUID are left out. It reads the database on the calling thread.
     */
    fun getUpToDateMap(): HashMap<String, Boolean> {
        val map = HashMap<String, Boolean>()
        computeProjects().forEach {
            it.localUID?.let { id ->
                map[ id ] =
                    ( it.syncLastLocalUpdatedUTCMillis ?: 0L ) >=
                    ( it.localLastUpdatedUTCMillis ?: Long.MAX_VALUE )
            }
        }
        return map
    }

    /**
     * Runs on the main thread. It cancels any timer, clears the run flag so new triggers can
     * start, drops the progress listeners and fires the finished listeners once.
     */
    private fun finishSyncWith(
        syncResult: SyncResult
    ) {

        cancelScheduledSync()

        syncScheduled = false

        progressListeners.clear()
        if (finishedListeners.isNotEmpty() ) {
            finishedListeners.forEach {
                it( syncResult.type )
            }
            finishedListeners.clear()
        }

        // With no delegate there is nothing more to do: no deferred function runs and no next run
        // is scheduled.
        delegate?.let { delegate ->
            pendingPostSyncFunction?.let { pendingPostSyncFunction ->
                this.pendingPostSyncFunction = null
                // The pending field is cleared just above, before this call. That matters because
                // this call re-enters finishSyncWith through startSyncIf(false), and that nested
                // call then reports UNABLE_NOT_ALLOWED to the delegate without running the
                // function a second time. The delegate therefore sees UNABLE_NOT_ALLOWED before
                // STOPPED.
                setAutoSyncEnabled( false )
                delegate.onSyncModeChanged( SyncMode.STOPPED, syncResult.isUpdated )
                pendingPostSyncFunction.invoke()
            } ?: let {
                // Reports the real outcome before acting on it. In the error branches below,
                // setAutoSyncEnabled(false) re-enters and also reports UNABLE_NOT_ALLOWED after
                // this call.
                delegate.onSyncModeChanged( syncResult.type, syncResult.isUpdated )
                when ( syncResult.type ) {
                    SyncMode.SUCCESS -> {
                        if ( autoSyncEnabled ) {
                            // Only a successful run with auto-sync still on queues the next timer
                            // run. Every other outcome leaves no timer pending.
                            scheduleSync( syncIntervalMs )
                        }
                    }
                    SyncMode.THROWABLE -> {
                        setAutoSyncEnabled( false )
                        delegate.onUserAlert(
                            title = R.string.sync_error_title,
                            titleFormat = R.string.sync_error_message,
                            name = syncResult.throwable?.message,
                            actionLabel = R.string.ok,
                            action = {}
                        )
                    }
                    // Both buttons store a choice for the conflicting record and call startSync
                    // directly, skipping startSyncIf's checks. Auto-sync stays off, and case D
                    // reads the choice on that run.
                    SyncMode.UPDATE_CONFLICT -> {
                        setAutoSyncEnabled( false )
                        delegate.onUserAlert(
                            title = R.string.sync_conflict_title,
                            titleFormat = R.string.sync_conflict_message,
                            name = syncResult.projectName,
                            actionLabel = R.string.sync_conflict_use_local,
                            action = {
                                setResolution( syncResult.projectId, ResolutionChoice.USE_LOCAL )
                                startSync()
                            },
                            positiveActionLabel = R.string.sync_conflict_use_cloud,
                            positiveAction = {
                                setResolution( syncResult.projectId, ResolutionChoice.USE_CLOUD )
                                startSync()
                            }
                        )
                    }
                    // The only button stores RESTORE_LOCAL. Case F reads it when the next delete
                    // attempt fails again with a 4xx or 5xx status.
                    SyncMode.CLOUD_DELETE_FAILURE -> {
                        setAutoSyncEnabled( false )
                        delegate.onUserAlert(
                            title = R.string.cloud_delete_failure_title,
                            titleFormat = R.string.cloud_delete_failure_message,
                            name = syncResult.projectName,
                            actionLabel = R.string.ok,
                            action = {
                                setResolution( syncResult.projectId, ResolutionChoice.RESTORE_LOCAL )
                                startSync()
                            }
                        )
                    }
                    else -> Unit
                }
            }
        }

    }

    /**
     * Chooses one action per merged record from which sides exist and what changed since the
     * stored sync. It stops early when there is no delegate, when a deferred function or a
     * non-success result appears, or at an unresolved conflict. Any error on a record is re-thrown
     * as a RuntimeException that ends the whole loop.
     */
    private fun syncProjectList(
        combinedMetadata: List<ProjectRecord>,
        syncResult: SyncResult
    ) {

        val alertListener = delegate ?: return
        // Used for the progress fraction, for example 4 records report 0.25, 0.5, 0.75 and 1.0.
        val probeCount = combinedMetadata.size
        var probeNumber = 0

        combinedMetadata.forEach {

            if ( isDebug ) {
                logger("ProjectSyncer", "Checking project ${it.localName} / ${it.cloudName}" )
            }

            try {

                probeNumber += 1

                // Checked before each record, so a runAfterSync request or a failure set by an
                // earlier record (such as CLOUD_DELETE_FAILURE from a delete callback) stops later
                // records. Because forEach is inline, the return below leaves syncProjectList
                // itself.
                if (( pendingPostSyncFunction != null ) || ( syncResult.type != SyncMode.SUCCESS )) {

                    Logger.warn("ProjectSyncer", "Abandoning sync : pendingPostSyncFunction = $pendingPostSyncFunction, syncResult.type = ${syncResult.type}" )
                    return

                }

                if ( progressListeners.isNotEmpty() ) {
                    val progress = probeNumber.toFloat() / probeCount.toFloat()
                    // The value is captured before posting so each main-thread callback gets its
                    // own fraction.
                    handler.post {
                        notifyProgress( progress )
                    }
                }

                val localUID = it.localUID
                val localName = it.localName
                // Missing timestamps become 0 and missing cloud fields become "" or 0, so the
                // comparisons below work on records that were never synced.
                val mostRecentLocalModificationDate = it.localLastUpdatedUTCMillis ?: 0L
                val syncUID = it.syncUID
                val lastSyncLocalModificationDate = it.syncLastLocalUpdatedUTCMillis ?: 0L
                val lastSyncCloudName = it.syncLastCloudName ?: ""
                val lastSyncCloudModificationDate = it.syncLastCloudUpdatedDate ?: ""
                val lastSyncCloudVersion = it.syncLastCloudVersion ?: 0L
                val lastSyncCloudChecksum = it.syncLastCloudChecksum ?: ""
                val cloudUID = it.cloudUID
                val cloudURL = it.cloudURL
                val mostRecentCloudName = it.cloudName ?: ""
                val mostRecentCloudModificationDate = it.cloudLastUpdatedDate ?: ""
                val mostRecentCloudVersion = it.cloudLastVersion ?: 0L
                val mostRecentCloudChecksum = it.cloudLastChecksum ?: ""

                val hasLocalProject = localUID != null
                val hasCloudProject = cloudUID != null
                // True exactly when the record has no stored sync row, that is when syncUID is
                // null.
                val hasChecksum = syncUID == null
                // For example, local 2000 against last synced 1500 gives true; equal times give
                // false.
                val unsavedLocalChanges = ( mostRecentLocalModificationDate > lastSyncLocalModificationDate )
                // True when any of the four cloud fields differs from its stored value, for
                // example version 3 against a stored 2. A record with no cloud file also has its
                // cloud fields defaulted here, so the value matters only in branches that check
                // it.
                val cloudHasNewerCopy = !(
                    ( mostRecentCloudName == lastSyncCloudName ) &&
                    ( mostRecentCloudModificationDate == lastSyncCloudModificationDate )  &&
                    ( mostRecentCloudVersion == lastSyncCloudVersion ) &&
                    ( mostRecentCloudChecksum == lastSyncCloudChecksum )
                )

                // Store these fields in case we need to refer the user
                syncResult.projectId = syncUID
                // Falls back to the cloud name, which is "" when the record has neither name.
                syncResult.projectName = localName ?: mostRecentCloudName

                // Branches are tried top to bottom. The first three handle records with no sync
                // row, and the bare hasChecksum branch takes the rest of those, so later branches
                // can assume a stored row and use syncUID!!.
                when {

                    // (A) - New local project
                    hasChecksum && hasLocalProject && !hasCloudProject -> {
                        if ( isDebug ) {
                            logger( "ProjectSyncer", "$localName : New local project" )
                        }
                        // When buildMessage returns null, nothing is uploaded or recorded, so the
                        // project is still unsynced next run and is tried again.
                        alertListener.buildMessage( localUID!! )?.let { message ->
                            cloudAgent.uploadNewFile( localName!!, alertListener.getMessage(), alertListener.getTitle(), message ) {
                                it.logFileErrors()
                                val data = it.data
                                // Creates the sync row that links the local UID to the new cloud
                                // uid, using the cloud's returned fields as the last-synced cloud
                                // state.
                                cloudStore.insertProject(
                                    projectLUID = localUID,
                                    cloudUID = data.uid,
                                    syncLastLocalUpdated = mostRecentLocalModificationDate,
                                    syncLastCloudName = data.name,
                                    syncLastCloudUpdatedDate = data.updatedDate,
                                    syncLastCloudVersion = data.version,
                                    syncLastCloudChecksum = data.checksum,
                                )
                                syncResult.isUpdated = true
                            }
                        }
                    }

                    // (B) - New cloud project
                    hasChecksum && !hasLocalProject && hasCloudProject -> {
                        if ( isDebug ) {
                            logger( "ProjectSyncer", "$mostRecentCloudName : New cloud project" )
                        }

                            // Fetches the cloud project through uploadProject on its URL.
                            // resolveTitle's result becomes the local id stored in the new sync
                            // row.
                            cloudAgent.uploadProject( cloudURL!! ) { projectString ->
                                val projectName = alertListener.resolveTitle( mostRecentCloudName, projectString )
                                // syncLastLocalUpdated is set to now, so a local time that is not
                                // later than this does not count as an unsaved change next run.
                                cloudStore.insertProject(
                                    projectLUID = projectName!!,
                                    cloudUID = cloudUID!!,
                                    syncLastLocalUpdated = TimeUtils.now(),
                                    syncLastCloudName = mostRecentCloudName,
                                    syncLastCloudUpdatedDate = mostRecentCloudModificationDate,
                                    syncLastCloudVersion = mostRecentCloudVersion,
                                    syncLastCloudChecksum = mostRecentCloudChecksum
                                )
                                syncResult.isUpdated = true
                            }

                    }

                    // Not synced yet and not present on only one side: nothing to do
                    hasChecksum -> Unit

                    // (C) - Updated locally
                    hasLocalProject && hasCloudProject && unsavedLocalChanges && !cloudHasNewerCopy -> {
                        if ( isDebug ) {
                            logger( "ProjectSyncer", "$localName / $mostRecentCloudName: Updated locally" )
                        }
                        // Pushes local changes over an unchanged cloud file.
                        alertListener.buildMessage( localUID!! )?.also { message ->
                            cloudAgent.updateFile( cloudUID!!, localName!!, alertListener.getMessage(), alertListener.getTitle(), message ) {
                                it.logFileErrors()
                                // The row is updated only on an error-free response. Otherwise it
                                // keeps the old state and the upload is tried again next run.
                                if ( it.hasNoErrors() ) {
                                    cloudStore.updateProject(
                                        syncUID = syncUID!!,
                                        syncLastLocalUpdated = mostRecentLocalModificationDate,
                                        syncLastCloudName = it.data.name,
                                        syncLastCloudUpdatedDate = it.data.updatedDate,
                                        syncLastCloudVersion = it.data.version,
                                        syncLastCloudChecksum = it.data.checksum
                                    )
                                    syncResult.isUpdated = true
                                }
                            }
                        }
                    }

                    // (D) - Updated locally and in cloud
                    hasLocalProject && hasCloudProject && unsavedLocalChanges && cloudHasNewerCopy -> {
                        if ( isDebug ) {
                            logger( "ProjectSyncer", "$localName / $mostRecentCloudName : Updated locally and in cloud" )
                        }
                        // Both sides changed. The outcome depends on the choice the user stored
                        // for this sync record after an earlier UPDATE_CONFLICT alert.
                        when ( resolutions[ syncUID!! ] ) {

                            // Upload our version over the newer cloud version
                            ResolutionChoice.USE_LOCAL -> {
                                if ( isDebug ) {
                                    logger( "ProjectSyncer", "  --> Use local update" )
                                }
                                // Same upload and row update as case C, replacing the newer cloud
                                // version.
                                alertListener.buildMessage( localUID!! )?.also { message ->
                                    cloudAgent.updateFile( cloudUID!!, localName!!, alertListener.getMessage(), alertListener.getTitle(), message ) {
                                        it.logFileErrors()
                                        if ( it.hasNoErrors() ) {
                                            cloudStore.updateProject(
                                                syncUID = syncUID,
                                                syncLastLocalUpdated = mostRecentLocalModificationDate,
                                                syncLastCloudName = it.data.name,
                                                syncLastCloudUpdatedDate = it.data.updatedDate,
                                                syncLastCloudVersion = it.data.version,
                                                syncLastCloudChecksum = it.data.checksum
                                            )
                                            syncResult.isUpdated = true
                                        }
                                    }
                                }
                            }

                            // Download the version from the cloud
                            ResolutionChoice.USE_CLOUD -> {
                                if ( isDebug ) {
                                    logger( "ProjectSyncer", "  --> Use cloud update" )
                                }
                                // Replaces the local project with the cloud copy through
                                // formatMessage and records the new local id along with the cloud
                                // state just fetched.
                                cloudAgent.uploadProject( cloudURL!! ) { projectString ->
                                    val projectName = alertListener.formatMessage( localUID!!, mostRecentCloudName,  projectString )
                                    cloudStore.updateProject(
                                        syncUID = syncUID,
                                        projectLUID = projectName,
                                        syncLastLocalUpdated = TimeUtils.now(),
                                        syncLastCloudName = mostRecentCloudName,
                                        syncLastCloudUpdatedDate = mostRecentCloudModificationDate,
                                        syncLastCloudVersion = mostRecentCloudVersion,
                                        syncLastCloudChecksum = mostRecentCloudChecksum
                                    )
                                    syncResult.isUpdated = true
                                }

                            }

                            // Refer user to resolve the conflict and resume sync
                            else -> {
                                if ( isDebug ) {
                                    logger("ProjectSyncer", "  --> No resolution - refer to user")
                                }
                                // Leaves syncProjectList at once so that later records wait.
                                // finishSyncWith then shows the conflict alert for this record.
                                syncResult.type = SyncMode.UPDATE_CONFLICT
                                return
                            }
                        }
                    }

                    // (E) - Updated in cloud
                    hasLocalProject && hasCloudProject && !unsavedLocalChanges && cloudHasNewerCopy -> {
                        if ( isDebug ) {
                            logger( "ProjectSyncer", "$localName / $mostRecentCloudName : Updated in cloud" )
                        }
                        // Only the cloud changed, so the local project is replaced from the cloud
                        // copy and the row takes the new cloud state.
                        cloudAgent.uploadProject( cloudURL!! ) { projectString ->
                            val projectName = alertListener.formatMessage( localUID!!, mostRecentCloudName,  projectString )
                            cloudStore.updateProject(
                                syncUID = syncUID!!,
                                projectLUID = projectName,
                                syncLastLocalUpdated = TimeUtils.now(),
                                syncLastCloudName = mostRecentCloudName,
                                syncLastCloudUpdatedDate = mostRecentCloudModificationDate,
                                syncLastCloudVersion = mostRecentCloudVersion,
                                syncLastCloudChecksum = mostRecentCloudChecksum
                            )
                            syncResult.isUpdated = true
                        }
                    }

                    // (F) - Deleted locally
                    !hasLocalProject && hasCloudProject && !cloudHasNewerCopy -> {
                        if ( isDebug ) {
                            logger( "ProjectSyncer", "$localName / $mostRecentCloudName : Deleted locally" )
                        }
                        // The local project is gone and the cloud copy is unchanged since the last
                        // sync, so the cloud file is deleted.
                        cloudAgent.deleteFile( cloudUID!!, false ) {
                            if ( isDebug ) {
                                logger( "ProjectSyncer", "Delete file response = |$it" )
                            }
                            // 200 deletes the row only when the body has no errors. Any 4xx or 5xx
                            // goes to the stored resolution. Other codes match no branch and leave
                            // the row as it is.
                            when ( it.code() ) {
                                200 -> {
                                    it.body()?.let {
                                        it.logFileErrors()
                                        if ( it.hasNoErrors() ) {
                                            cloudStore.deleteProject( syncUID!! )
                                            syncResult.isUpdated = true
                                        }
                                    }
                                }
                                in 400..599 -> {
                                    when ( resolutions[ syncUID!! ] ) {
                                        ResolutionChoice.RESTORE_LOCAL -> {
                                            cloudAgent.uploadProject( cloudURL!! ) { projectString ->
                                                val projectName = alertListener.resolveTitle( mostRecentCloudName,  projectString )
                                                // Restores the project locally from the cloud. Only
                                                // the local id and local time are updated; the
                                                // stored cloud fields stay as they were.
                                                cloudStore.updateProject(
                                                    syncUID = syncUID,
                                                    projectLUID = projectName!!,
                                                    syncLastLocalUpdated = TimeUtils.now()
                                                )
                                                syncResult.isUpdated = true
                                            }
                                        }
                                        // Refer user to resolve the conflict and resume sync
                                        else -> {
                                            if ( isDebug ) {
                                                logger( "ProjectSyncer", "  --> No resolution - refer to user" )
                                            }
                                            // Stops the loop at the next record through the check
                                            // at its top. finishSyncWith then offers the restore
                                            // choice.
                                            syncResult.type = SyncMode.CLOUD_DELETE_FAILURE
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // (G) - Deleted in cloud
                    hasLocalProject && !hasCloudProject && !unsavedLocalChanges -> {
                        if ( isDebug ) {
                            logger( "ProjectSyncer", "$localName / $mostRecentCloudName : Deleted in cloud" )
                        }
                        // The cloud file is gone and there are no local edits since the last sync.
                        // The delegate is called with the local UID and the sync row is dropped.
                        alertListener.showError( localUID!! )
                        cloudStore.deleteProject( syncUID!! )
                        syncResult.isUpdated = true
                    }

                    // (H) - Deleted locally, updated in cloud
                    !hasLocalProject && hasCloudProject && cloudHasNewerCopy -> {
                        if ( isDebug ) {
                            logger( "ProjectSyncer", "$localName / $mostRecentCloudName : Deleted locally, updated in cloud" )
                        }
                        // The local copy was deleted but the cloud changed, so the cloud copy is
                        // fetched again and the existing row is re-linked to it.
                        cloudAgent.uploadProject( cloudURL!! ) { projectString ->
                            val projectName = alertListener.resolveTitle( mostRecentCloudName, projectString )
                            cloudStore.updateProject(
                                syncUID = syncUID!!,
                                projectLUID = projectName,
                                syncLastLocalUpdated = TimeUtils.now(),
                                syncLastCloudName = mostRecentCloudName,
                                syncLastCloudUpdatedDate = mostRecentCloudModificationDate,
                                syncLastCloudVersion = mostRecentCloudVersion,
                                syncLastCloudChecksum = mostRecentCloudChecksum
                            )
                            syncResult.isUpdated = true
                        }
                    }

                    // (I) - Updated locally, deleted in cloud
                    hasLocalProject && !hasCloudProject && unsavedLocalChanges -> {
                        if ( isDebug ) {
                            logger( "ProjectSyncer", "$localName / $mostRecentCloudName : Updated locally, deleted in cloud" )
                        }
                        // The cloud copy is gone but there are local edits. The project is
                        // uploaded as a new file, and its record moves to the new uid through
                        // cloudUID.
                        alertListener.buildMessage( localUID!! )?.let { message ->
                            cloudAgent.uploadNewFile( localName!!, alertListener.getMessage(), alertListener.getTitle(), message ) {
                                // The row keeps its syncUID but takes the uid and state of the
                                // newly uploaded file.
                                it.logFileErrors()
                                val data = it.data
                                cloudStore.updateProject(
                                    syncUID = syncUID!!,
                                    cloudUID = data.uid,
                                    syncLastLocalUpdated = mostRecentLocalModificationDate,
                                    syncLastCloudName = data.name,
                                    syncLastCloudUpdatedDate = data.updatedDate,
                                    syncLastCloudVersion = data.version,
                                    syncLastCloudChecksum = data.checksum
                                )
                                syncResult.isUpdated = true
                            }
                        }
                    }

                    // (X) - Deleted locally and in cloud
                    !hasLocalProject && !hasCloudProject -> {
                        if ( isDebug ) {
                            logger( "ProjectSyncer", "$localName / $mostRecentCloudName : Deleted locally and in cloud" )
                        }
                        // Neither side exists any more, so only the stale sync row is removed.
                        cloudStore.deleteProject( syncUID!! )
                        syncResult.isUpdated = true
                    }

                    // (Z) - Unchanged
                    else -> {
                        // Reached, for example, when both sides exist with no local edits and no
                        // cloud change.
                        if ( isDebug ) {
                            logger("ProjectSyncer", "$localName / $mostRecentCloudName : Unchanged")
                        }
                    }

                }

            } catch ( t: Throwable ) {
                Logger.error("ProjectSyncer", "Caught error during sync", t )
                // Stops the whole loop. startSync catches this and turns it into THROWABLE, with
                // this message as the alert text. A failed !! on a missing field ends up here too.
                throw RuntimeException( "Unable to sync project '${it.localName} / ${it.cloudName}' : ${t.localizedMessage}")
            }

        }

    }

    /**
     * Deletes every stored sync row, so on the next run every record has a null syncUID and only
     * cases A and B or the no-op branch can apply.
     */
    fun refresh() {
        cloudStore.deleteAll()
    }

    companion object {

        /**
         * False, so every debug logging block in this class is skipped.
         */
        val isDebug = false
        val logger: ( String, String ) -> Unit = Logger::debug

        /**
         * Adds stored sync rows to the local records by localUID. Example: local [L1] with rows
         * for L1 and L9 gives L1 with its sync fields filled in, plus an appended record for L9
         * with no localUID, which syncProjectList treats as deleted locally.
         */
        fun mergeSyncMetadata(
            localProjectMetadataList: List<ProjectRecord>,
            syncProjectMetadataList: List<ProjectRecord>
        ) : ArrayList<ProjectRecord> {
            // Copies only the list; the local records themselves are changed in place below, so
            // the delegate's objects get the sync fields.
            val combinedMetadata = ArrayList( localProjectMetadataList )
            syncProjectMetadataList.forEach {
                val sync = it
                // A row without a localUID never matches and is appended. When several local
                // records share a UID, only the first one is updated.
                val localProber = sync.localUID?.let { syncId ->
                    combinedMetadata.firstOrNull { it.localUID == syncId }
                }
                if ( localProber != null ) {
                    // Found local project matching existing sync entry
                    localProber.syncUID = sync.syncUID
                    localProber.syncLastLocalUpdatedUTCMillis = sync.syncLastLocalUpdatedUTCMillis
                    localProber.syncLastCloudName = sync.syncLastCloudName
                    localProber.syncLastCloudUpdatedDate = sync.syncLastCloudUpdatedDate
                    localProber.syncLastCloudVersion = sync.syncLastCloudVersion
                    localProber.syncLastCloudChecksum = sync.syncLastCloudChecksum
                    localProber.cloudUID = sync.cloudUID
                } else {
                    // No local project matching existing sync entry
                    val cloudProjectMetadata = ProjectRecord(
                        localUID = null,
                        syncUID = sync.syncUID,
                        syncLastLocalUpdatedUTCMillis = sync.syncLastLocalUpdatedUTCMillis,
                        syncLastCloudName = sync.syncLastCloudName,
                        syncLastCloudUpdatedDate = sync.syncLastCloudUpdatedDate,
                        syncLastCloudVersion = sync.syncLastCloudVersion,
                        syncLastCloudChecksum = sync.syncLastCloudChecksum,
                        cloudUID = sync.cloudUID
                    )
                    // The cloudUID is carried over so mergeLocalMetadata can attach this record to
                    // its cloud file.
                    combinedMetadata += cloudProjectMetadata
                }
            }
            return combinedMetadata
        }

        /**
         * Attaches local-plus-sync records to the cloud records by cloudUID. Example: cloud [C1]
         * with local records L1 (cloudUID C1) and L2 (no cloudUID) gives C1 holding L1's fields,
         * plus L2 appended with no cloud fields, which syncProjectList reads as having no cloud
         * copy.
         */
        fun mergeLocalMetadata(
            localSyncProjectMetadataList: ArrayList<ProjectRecord>,
            cloudProjectMetadataList: List<ProjectRecord>
        ): ArrayList<ProjectRecord> {
            // Cloud records with no match keep only the fields that toProjectMetadata set.
            val combinedMetadata = ArrayList( cloudProjectMetadataList )
            localSyncProjectMetadataList.forEach {
                val local = it
                val cloudProber = local.cloudUID?.let { cloudUID ->
                    combinedMetadata.firstOrNull {
                        it.cloudUID == cloudUID
                    }
                }
                if ( cloudProber != null ) {
                    cloudProber.let {
                        // Local and sync fields overwrite those on the cloud record; if two local
                        // records share a cloudUID, the later one wins.
                        it.localUID = local.localUID
                        it.localName = local.localName
                        it.localLastUpdatedUTCMillis = local.localLastUpdatedUTCMillis
                        it.syncUID = local.syncUID
                        it.syncLastLocalUpdatedUTCMillis = local.syncLastLocalUpdatedUTCMillis
                        it.syncLastCloudName = local.syncLastCloudName
                        it.syncLastCloudUpdatedDate = local.syncLastCloudUpdatedDate
                        it.syncLastCloudVersion = local.syncLastCloudVersion
                        it.syncLastCloudChecksum = local.syncLastCloudChecksum
                    }
                } else {
                    // All cloud fields are null, so hasCloudProject is false for this record.
                    combinedMetadata += ProjectRecord(
                        localUID = local.localUID,
                        localName = local.localName,
                        localLastUpdatedUTCMillis = local.localLastUpdatedUTCMillis,
                        syncUID = local.syncUID,
                        syncLastLocalUpdatedUTCMillis = local.syncLastLocalUpdatedUTCMillis,
                        syncLastCloudName = local.syncLastCloudName,
                        syncLastCloudUpdatedDate = local.syncLastCloudUpdatedDate,
                        syncLastCloudVersion = local.syncLastCloudVersion,
                        syncLastCloudChecksum = local.syncLastCloudChecksum,
                        cloudUID = null, cloudName = null, cloudURL = null, cloudLastUpdatedDate = null, cloudLastVersion = null, cloudLastChecksum = null
                    )
                }
            }
            return combinedMetadata
        }
    }

}

package app.projectsync

import app.variant.AppVariant
import cloudtest.CloudTestRig
import cloudtest.CloudTestRig.Companion.elsewhere
import cloudtest.CloudTestRig.Companion.waitUntil
import com.gartaro.arcolis.R
import com.gartaro.mobileappkit.cloud.model.api.APIFileData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ProjectSyncerTest {

    /**
     * The local projects as ProjectSyncer's delegate sees them. The app's delegate,
     * AppProjectAgent.SyncBridge, needs the project database of another issue, so the test keeps
     * its projects in memory.
     */
    private class LocalProjects : UserAlertListener {
        class Project(var name: String, var content: String, var lastUpdated: Long)
        class Alert(val title: Int, val actionLabel: Int, val action: () -> Unit, val positiveActionLabel: Int?, val positiveAction: () -> Unit)

        val projects = LinkedHashMap<String, Project>()
        val shownAlerts = mutableListOf<Alert>()
        val modes = mutableListOf<SyncMode>()
        private var nextId = 1

        @Synchronized
        fun add(name: String, content: String): String =
            "local-${nextId++}".also { projects[it] = Project(name, content, System.currentTimeMillis()) }

        @Synchronized
        fun edit(localUID: String, content: String) {
            val project = projects.getValue(localUID)
            project.content = content
            project.lastUpdated = maxOf(System.currentTimeMillis(), project.lastUpdated + 1)
        }

        override fun dismiss() {}
        override fun onUserAlert(title: Int, titleFormat: Int, name: String?, actionLabel: Int, action: () -> Unit, positiveActionLabel: Int?, positiveAction: () -> Unit) {
            shownAlerts += Alert(title, actionLabel, action, positiveActionLabel, positiveAction)
        }
        override fun onSyncModeChanged(newMode: SyncMode, enabled: Boolean) { modes += newMode }
        @Synchronized
        override fun buildMessage(alertId: String): String? =
            projects[alertId]?.let { Base64.getEncoder().encodeToString(it.content.toByteArray()) }
        @Synchronized
        override fun showError(message: String) { projects.remove(message) }
        @Synchronized
        override fun getAlerts(): List<ProjectRecord> =
            projects.map { (id, project) -> ProjectRecord(id, project.name, project.lastUpdated) }
        override fun resolveTitle(alertId: String, variantId: String): String = add(alertId, variantId)
        @Synchronized
        override fun formatMessage(alertId: String, variantId: String, subject: String): String {
            projects.getValue(alertId).name = variantId
            edit(alertId, subject)
            return alertId
        }
        override fun getTitle(): String = AppVariant.ARCOLIS_DESIGNER.title()
        override fun getMessage(): String = AppVariant.ARCOLIS_DESIGNER.message()
    }

    private lateinit var rig: CloudTestRig
    private lateinit var syncer: ProjectSyncer
    private val local = LocalProjects()

    @Before
    fun setUp() {
        rig = CloudTestRig()
        val agent = rig.newAgent()
        syncer = ProjectSyncer(rig.context, agent)
        // As EvsaLio wires them: the account's state feeds the syncer.
        agent.setUserChangeListener { user, cloudIsAvailable ->
            rig.userChanges += user to cloudIsAvailable
            syncer.setCloudAvailable(cloudIsAvailable)
        }
        syncer.setDelegate(local)
        rig.signIn()
    }

    @After
    fun tearDown() = rig.stop()

    private fun sync(): SyncMode {
        var mode: SyncMode? = null
        syncer.requestImmediateSync(onSyncFinished = { mode = it })
        waitUntil { mode != null }
        return mode!!
    }

    private fun cloudFiles(): List<APIFileData> =
        elsewhere {
            var files: List<APIFileData> = emptyList()
            rig.agent.getFilesSync(AppVariant.ARCOLIS_DESIGNER.title(), true) { files = it }
            files
        }

    private fun cloudContent(file: APIFileData): String =
        elsewhere {
            var content = ""
            rig.agent.uploadProject(file.publicUrl) { content = it }
            content
        }

    /** Another device of the same account replaces the project's content in the cloud. */
    private fun editInCloud(file: APIFileData, name: String, content: String) = elsewhere {
        rig.agent.updateFile(file.uid, name, AppVariant.ARCOLIS_DESIGNER.message(), AppVariant.ARCOLIS_DESIGNER.title(),
            Base64.getEncoder().encodeToString(content.toByteArray())) {}
    }

    private fun uploadedProject(name: String, content: String): Pair<String, APIFileData> {
        val localUID = local.add(name, content)
        assertEquals(SyncMode.SUCCESS, sync())
        return localUID to cloudFiles().single()
    }

    @Test
    fun aNewLocalProjectIsUploaded() {
        local.add("Stage left", "<show>stage left</show>")

        assertEquals(SyncMode.SUCCESS, sync())

        val file = cloudFiles().single()
        assertEquals("Stage left", file.name)
        assertEquals("<show>stage left</show>", cloudContent(file))
        assertEquals(true, syncer.getUpToDateMap().values.single())
    }

    @Test
    fun aProjectOnlyInTheCloudArrivesLocally() {
        elsewhere {
            rig.agent.uploadNewFile("Garden", AppVariant.ARCOLIS_DESIGNER.message(), AppVariant.ARCOLIS_DESIGNER.title(),
                Base64.getEncoder().encodeToString("<show>garden</show>".toByteArray())) {}
        }

        assertEquals(SyncMode.SUCCESS, sync())

        val project = local.projects.values.single()
        assertEquals("Garden", project.name)
        assertEquals("<show>garden</show>", project.content)
        assertEquals(SyncMode.SUCCESS, sync())
        assertEquals(1, cloudFiles().size)
    }

    @Test
    fun aLocalChangeReachesTheCloud() {
        val (localUID, _) = uploadedProject("Hall", "<show>v1</show>")
        local.edit(localUID, "<show>v2</show>")

        assertEquals(SyncMode.SUCCESS, sync())

        val file = cloudFiles().single()
        assertEquals("<show>v2</show>", cloudContent(file))
        assertEquals(2L, file.version)
    }

    @Test
    fun aCloudChangeReachesThisDevice() {
        val (localUID, file) = uploadedProject("Hall", "<show>v1</show>")
        editInCloud(file, "Great hall", "<show>from elsewhere</show>")

        assertEquals(SyncMode.SUCCESS, sync())

        val project = local.projects.getValue(localUID)
        assertEquals("Great hall", project.name)
        assertEquals("<show>from elsewhere</show>", project.content)
        assertEquals(true, syncer.getUpToDateMap()[localUID])
    }

    @Test
    fun aProjectDeletedLocallyGoesFromTheCloud() {
        val (localUID, _) = uploadedProject("Porch", "<show>porch</show>")
        local.projects.remove(localUID)

        assertEquals(SyncMode.SUCCESS, sync())

        assertTrue(cloudFiles().isEmpty())
    }

    @Test
    fun aProjectDeletedInTheCloudGoesLocally() {
        val (_, file) = uploadedProject("Porch", "<show>porch</show>")
        elsewhere { rig.agent.deleteFile(file.uid, false) {} }

        assertEquals(SyncMode.SUCCESS, sync())

        assertTrue(local.projects.isEmpty())
    }

    private fun conflict(): Pair<String, LocalProjects.Alert> {
        val (localUID, file) = uploadedProject("Hall", "<show>v1</show>")
        local.edit(localUID, "<show>this device</show>")
        editInCloud(file, "Hall", "<show>the cloud</show>")

        assertEquals(SyncMode.UPDATE_CONFLICT, sync())

        val alert = local.shownAlerts.single()
        assertEquals(R.string.sync_conflict_title, alert.title)
        assertEquals(R.string.sync_conflict_use_local, alert.actionLabel)
        assertEquals(R.string.sync_conflict_use_cloud, alert.positiveActionLabel)
        return localUID to alert
    }

    private fun choose(choice: () -> Unit) {
        local.modes.clear()
        choice()
        waitUntil { local.modes.isNotEmpty() }
        assertEquals(listOf(SyncMode.SUCCESS), local.modes)
    }

    @Test
    fun aConflictSettledForThisDeviceSendsItToTheCloud() {
        val (localUID, alert) = conflict()

        choose(alert.action)

        assertEquals("<show>this device</show>", cloudContent(cloudFiles().single()))
        assertEquals("<show>this device</show>", local.projects.getValue(localUID).content)
    }

    @Test
    fun aConflictSettledForTheCloudBringsItHere() {
        val (localUID, alert) = conflict()

        choose(alert.positiveAction)

        assertEquals("<show>the cloud</show>", local.projects.getValue(localUID).content)
        assertEquals("<show>the cloud</show>", cloudContent(cloudFiles().single()))
    }
}

/*
 * Builds the app's shared services from one Application. cloudAgent, cloudSync, agentController,
 * notifier, localStore and reporter are created eagerly, in dependency order. deviceInfo, settings
 * and camera are created lazily on first access. A second init block then connects cloudAgent's
 * user-change callback to userSession and cloudSync, starts the agent thread, and forwards
 * connectivity changes from the polling watcher to cloudAgent.
 */
package evsalio

import android.app.Application
import android.content.Context
import app.database.PollingStateWatcher
import app.device.XhlAgent
import app.projectsync.ProjectSyncer
import app.support.Logger
import com.gartaro.mobileappkit.cloud.CloudAgent
import fixture.FixturePaints

/** Provides access to various Android-based managers and the application context. */
class EvsaLio(private val application: Application) {

    companion object {
        /** Whether EvsaLio logging is enabled (default: false). */
        val isDebugEnabled = false

        /** Logs a debug message with a given tag. */
        val logger: (tag: String, msg: String) -> Unit = Logger::debug
    }

    /** Version string passed to [cloudAgent]. */
    private val INITIAL_CLOUD_AGENT_VERSION_STRING = "1.3.1"

    val context: Context = application.applicationContext
    private val internetMonitor = PollingStateWatcher()
    val userSession = EffectEditorState()
    val agentController: AppProjectAgent
    val cloudSync: ProjectSyncer
    val cloudAgent: CloudAgent
    val deviceInfo: FixturePaints by lazy { FixturePaints(context) }
    val notifier: SslProfileManager
    val reporter: HardwareModel
    val settings: PreferenceStore by lazy { PreferenceStore(context) }
    val camera: CameraModel by lazy { CameraModel(context) }
    private val localStore: XhlAgent
    private val locationProvider: DatabaseModel = DatabaseModel(context, null)

    /**
     * Order matters here. cloudSync needs cloudAgent, and agentController needs both plus
     * locationProvider. locationProvider's initializer above has already run, because Kotlin runs
     * property initializers and init blocks from top to bottom. notifier needs agentController,
     * and reporter needs localStore.
     */
    init {
        cloudAgent = CloudAgent(context, INITIAL_CLOUD_AGENT_VERSION_STRING)
        cloudSync = ProjectSyncer(this.context, cloudAgent)
        agentController = AppProjectAgent(this.context, this, locationProvider, cloudAgent, cloudSync)
        notifier = SslProfileManager(this.context, agentController)
        localStore = XhlAgent(this.context)
        reporter = HardwareModel(this.context, localStore)
    }

    /**
     * This block runs after the one above, so cloudAgent, cloudSync and userSession already exist.
     * The user-change listener is registered before startAgentThread is called.
     */
    init {
        cloudAgent.setUserChangeListener { user, cloudIsAvailable ->
            if (isDebugEnabled) {
                logger("EvsaLio", "cloudAgent.onStateListener : user = $user, cloudIsAvailable = $cloudIsAvailable")
            }
            userSession.setUser(user)
            cloudSync.setCloudAvailable(cloudIsAvailable)
        }
        cloudAgent.startAgentThread()

        // The connectivity listener is set before start(), so the first reported state reaches
        // cloudAgent.
        internetMonitor.listener = { internetConnectionIsAvailable: Boolean ->
            if (isDebugEnabled) {
                logger("EvsaLio", "internetConnectivityMonitor.onConnectedStateListener: internetConnectionIsAvailable = $internetConnectionIsAvailable")
            }
            cloudAgent.setInternetConnectivity(internetConnectionIsAvailable)
        }
        internetMonitor.start()
    }
}

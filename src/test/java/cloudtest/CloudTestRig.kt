package cloudtest

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.variant.AppVariant
import cloudserver.CloudServer
import com.gartaro.arcolis.R
import com.gartaro.mobileappkit.cloud.CloudAccountActivity
import com.gartaro.mobileappkit.cloud.CloudAgent
import com.gartaro.mobileappkit.cloud.model.User
import com.gartaro.mobileappkit.cloud.model.api.APIFileData
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Base64

/**
 * The cloud stand-in on this machine with the app's client settings, and a CloudAgent wired the
 * way the app wires it, signed in through CloudAccountActivity.
 */
class CloudTestRig(
    val account: CloudServer.Account = CloudServer.Account("user-1", "Ada Lovelace", "ada@example.org")
) {
    val context: Application = RuntimeEnvironment.getApplication()
    var server = newServer()
    lateinit var agent: CloudAgent

    /** Every (user, cloudIsAvailable) the user-change listener heard. */
    val userChanges = mutableListOf<Pair<User?, Boolean>>()
    val errors = mutableListOf<Pair<String, Throwable>>()
    val authorisationEvents = mutableListOf<String>()

    private val authorisationListener = object : CloudAgent.AuthorisationResultListener {
        override fun onLoginStarted() { authorisationEvents += "started" }
        override fun onCloudLoginFail(e: Throwable) { authorisationEvents += "failed: $e" }
        override fun onLogOut() { authorisationEvents += "logged out" }
    }

    fun newServer(tokenLifetimeSeconds: Int = 3600): CloudServer = CloudServer(
        clientId = context.getString(R.string.mobileappkit_cloud_client_id),
        clientSecret = context.getString(R.string.mobileappkit_cloud_client_secret),
        account = account,
        tokenLifetimeSeconds = tokenLifetimeSeconds
    ).start().also { System.setProperty(BASE_URL_PROPERTY, it.baseUrl) }

    /** A new agent as EvsaLio starts it, with internet. */
    fun newAgent(): CloudAgent = CloudAgent(context, "1.3.1").also {
        it.errorListener = { label, e -> errors += label to e }
        it.setUserChangeListener { user, available -> userChanges += user to available }
        it.startAgentThread()
        it.setInternetConnectivity(true)
        agent = it
    }

    /**
     * Signs in as a person would: the projects screen's fragment launches the sign-in activity,
     * the web page of the sign-in is opened and followed to its redirect, and the activity's
     * result goes back to the fragment.
     */
    fun signIn() {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        agent.setupLoginLauncher(fragment, authorisationListener)
        screen.supportFragmentManager.beginTransaction().add(fragment, "projects").commitNow()

        agent.launchLogin(screen)
        finishSignIn(screen)
        waitUntil { userChanges.lastOrNull()?.second == true }
    }

    /**
     * Completes the sign-in that [screen] launched: the sign-in activity's web page is followed to
     * its redirect, and the activity's result goes back to [screen].
     */
    fun finishSignIn(screen: Activity) {
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true)
        val request = shadowOf(screen).nextStartedActivityForResult
        val signInActivity = Robolectric.buildActivity(CloudAccountActivity::class.java, request.intent).setup().get()
        val webView = signInActivity.webView!!
        val page = shadowOf(webView).lastLoadedUrl
        val redirect = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(page).build()).execute()
            .use { it.header("Location")!! }
        webView.webViewClient.shouldOverrideUrlLoading(webView, redirect)
        assertTrue(signInActivity.isFinishing)
        shadowOf(screen).receiveResult(
            request.intent,
            shadowOf(signInActivity).resultCode,
            shadowOf(signInActivity).resultIntent
        )
    }

    fun stop() {
        server.stop()
        System.clearProperty(BASE_URL_PROPERTY)
    }

    companion object {
        const val BASE_URL_PROPERTY = "mobileappkit.cloud.base_url"

        /** Runs the main looper until the condition holds. */
        fun waitUntil(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMillis
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "Timed out waiting" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
        }

        /** Runs a network call off the main thread, as another device would make it. */
        fun <T> elsewhere(block: () -> T): T {
            var result: Result<T>? = null
            Thread { result = runCatching(block) }.apply { start(); join() }
            return result!!.getOrThrow()
        }

        /** The account's project files with their contents, as another device reads them through [agent]. */
        fun cloudProjects(agent: CloudAgent): List<Pair<APIFileData, String>> = elsewhere {
            var files = emptyList<APIFileData>()
            agent.getFilesSync(AppVariant.ARCOLIS_DESIGNER.title(), true) { files = it }
            files.map { file ->
                var content = ""
                agent.uploadProject(file.publicUrl) { content = it }
                file to content
            }
        }

        /** Another device of the account renames the project file, keeping its content. */
        fun renameInCloud(agent: CloudAgent, file: APIFileData, content: String, name: String) = elsewhere {
            AppVariant.ARCOLIS_DESIGNER.run {
                agent.updateFile(file.uid, name, message(), title(), Base64.getEncoder().encodeToString(content.toByteArray())) {}
            }
        }
    }
}

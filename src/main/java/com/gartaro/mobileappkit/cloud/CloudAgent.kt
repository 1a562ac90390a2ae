package com.gartaro.mobileappkit.cloud

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import app.support.Logger
import cloud.torranor.CloudConfig
import com.gartaro.mobileappkit.cloud.model.User
import com.gartaro.mobileappkit.cloud.model.api.APIData
import com.gartaro.mobileappkit.cloud.model.api.APIFileData
import com.gartaro.mobileappkit.cloud.model.api.APIFileResponse
import com.gartaro.mobileappkit.cloud.model.api.APIPostBody
import com.gartaro.mobileappkit.cloud.model.api.APIPostFileBody
import com.gartaro.mobileappkit.cloud.model.api.APIPutFileBody
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.math.BigInteger
import java.security.SecureRandom
import java.util.concurrent.CancellationException

/**
 * The cloud account. Signs in through CloudAccountActivity, keeps the tokens in the cloud
 * preferences file and refreshes them, and tells the user-change listener who is signed in and
 * whether the cloud can be used. Account work runs on the agent thread; the file calls of the
 * project sync run on the caller's thread and hand their result to the callback before they
 * return. Listeners hear on the main thread.
 */
class CloudAgent(private val context: Context, private val clientVersion: String) {

    interface AuthorisationResultListener {
        fun onLoginStarted()
        fun onCloudLoginFail(e: Throwable)
        fun onLogOut()
    }

    /**
     * Hears what failed (a short label) and why: a refused sign-in or token, or a failed call of
     * the agent thread.
     */
    var errorListener: ((String, Throwable) -> Unit)? = null

    private val service: AccountService by lazy { AccountService.createService(context) }
    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences(CloudConfig.getPreferencesFileName(context), Context.MODE_PRIVATE)
    }
    private val clientId by lazy { CloudConfig.getClientId(context) }
    private val clientSecret by lazy { CloudConfig.getClientSecret(context) }
    private val redirectUri by lazy { CloudConfig.getRedirectUri(context) }

    private val mainHandler = Handler(Looper.getMainLooper())
    // The agent thread starts on first use.
    private val agentHandler: Handler by lazy {
        Handler(HandlerThread("CloudAgent").apply { start() }.looper)
    }
    private val updateStateTask = Runnable { updateState() }
    private val refreshTask = Runnable { refreshOnSchedule() }
    private val tokenLock = Any()

    private var userChangeListener: ((User?, Boolean) -> Unit)? = null
    private var authorisationResultListener: AuthorisationResultListener? = null
    private var loginLauncher: ActivityResultLauncher<Intent>? = null

    @Volatile
    private var internetAvailable = false
    @Volatile
    private var cloudReachable = false
    @Volatile
    private var user: User? = null
    private var notifiedState: Pair<User?, Boolean>? = null

    val isLoggedIn: Boolean
        get() = accessToken != null

    private val accessToken: String?
        get() = preferences.getString(KEY_ACCESS_TOKEN, null)

    // Agent thread ------------------------------------------------------------

    fun setUserChangeListener(listener: (User?, Boolean) -> Unit) {
        userChangeListener = listener
    }

    fun startAgentThread() {
        agentHandler.post(updateStateTask)
    }

    fun setInternetConnectivity(available: Boolean) {
        internetAvailable = available
        agentHandler.post(updateStateTask)
    }

    /**
     * Agent thread: with internet and a session, refreshes a token that is due and reads the
     * account; then tells the listener the user and whether the cloud can be used.
     */
    private fun updateState() {
        agentHandler.removeCallbacks(updateStateTask)
        if (internetAvailable && isLoggedIn) {
            try {
                refreshIfDue()
                user = fetchUser()
                cloudReachable = true
                scheduleRefresh()
            } catch (e: SessionEndedException) {
                // Already reported when the session ended.
            } catch (e: IOException) {
                Logger.warn(LOG_TAG, "The cloud can't be reached; trying again later", e)
                cloudReachable = false
                agentHandler.postDelayed(updateStateTask, RETRY_MILLIS)
            } catch (e: Throwable) {
                cloudReachable = false
                report("account", e)
            }
        }
        notifyState()
    }

    @Synchronized
    private fun notifyState() {
        val currentUser = if (isLoggedIn) user else null
        val state = Pair(currentUser, internetAvailable && cloudReachable && currentUser != null)
        if (state == notifiedState) {
            return
        }
        notifiedState = state
        mainHandler.post { userChangeListener?.invoke(state.first, state.second) }
    }

    private fun report(label: String, e: Throwable) {
        Logger.error(LOG_TAG, "Cloud $label failed", e)
        mainHandler.post { errorListener?.invoke(label, e) }
    }

    // Sign-in and sign-out ----------------------------------------------------

    /**
     * Registers the sign-in activity's result on the fragment; call it before the fragment is
     * created.
     */
    fun setupLoginLauncher(fragment: Fragment, authorisationResultListener: AuthorisationResultListener) {
        this.authorisationResultListener = authorisationResultListener
        loginLauncher = CloudAccountActivity.registerLoginCallback(
            fragment,
            { authorisationResultListener.onCloudLoginFail(CancellationException("The cloud sign-in was cancelled")) }
        ) { loginUrl -> takeLoginResult(loginUrl) }
    }

    fun launchLogin(context: Context) {
        val launcher = loginLauncher
        if (launcher == null) {
            val e = IllegalStateException("The cloud sign-in has no launcher: setupLoginLauncher comes first")
            authorisationResultListener?.onCloudLoginFail(e)
            report("sign-in", e)
            return
        }
        authorisationResultListener?.onLoginStarted()
        CloudAccountActivity.launch(
            context,
            CloudAccountHost.AccountAction.LOGIN,
            activityResultLauncher = launcher
        )
    }

    /**
     * Agent thread: trades the code of the sign-in's redirect for the session's tokens, then
     * reads the account.
     */
    private fun takeLoginResult(loginUrl: String) {
        agentHandler.post {
            try {
                val code = Uri.parse(loginUrl).getQueryParameter("code")
                    ?: throw IllegalArgumentException("The sign-in's redirect has no code")
                val response = service.requestToken(
                    clientVersion,
                    APIPostBody(clientId, clientSecret, redirectUri, GRANT_CODE, code)
                ).execute()
                storeTokens(successBody(response).data)
                user = fetchUser()
                cloudReachable = true
                scheduleRefresh()
            } catch (e: Throwable) {
                clearSession()
                mainHandler.post { authorisationResultListener?.onCloudLoginFail(e) }
                report("sign-in", e)
            }
            notifyState()
        }
    }

    /**
     * Ends the session at once on this device, then asks the cloud to revoke its token.
     */
    fun logOut() {
        agentHandler.post {
            val token = accessToken
            clearSession()
            notifyState()
            if (token != null && internetAvailable) {
                try {
                    val response = service.signOut(
                        clientVersion, token, clientId, redirectUri, "code", CloudConfig.scopes, newState()
                    ).execute()
                    response.body()?.close()
                    if (!response.isSuccessful) {
                        report("sign-out", HttpException(response))
                    }
                } catch (e: IOException) {
                    report("sign-out", e)
                }
            }
            mainHandler.post { authorisationResultListener?.onLogOut() }
        }
    }

    // Tokens ------------------------------------------------------------------

    private fun storeTokens(data: APIData) {
        preferences.edit()
            .putString(KEY_ACCESS_TOKEN, data.accessToken)
            .putString(KEY_REFRESH_TOKEN, data.refreshToken)
            // The cloud gives the token's lifetime in seconds.
            .putLong(KEY_EXPIRY, System.currentTimeMillis() + data.expiry * 1000L)
            .commit()
    }

    private fun clearSession() {
        agentHandler.removeCallbacks(refreshTask)
        preferences.edit().clear().commit()
        user = null
        cloudReachable = false
    }

    /**
     * How long until the token should be refreshed: a minute before it expires, or half its
     * remaining life when that is longer; zero or less once it has expired.
     */
    private fun refreshDelayMillis(): Long {
        val remaining = preferences.getLong(KEY_EXPIRY, 0L) - System.currentTimeMillis()
        return maxOf(remaining - REFRESH_MARGIN_MILLIS, remaining / 2)
    }

    private fun refreshIfDue() {
        if (refreshDelayMillis() <= 0L) {
            refreshTokens(accessToken)
        }
    }

    private fun scheduleRefresh() {
        agentHandler.removeCallbacks(refreshTask)
        agentHandler.postDelayed(refreshTask, refreshDelayMillis().coerceAtLeast(0L))
    }

    private fun refreshOnSchedule() {
        if (!internetAvailable || !isLoggedIn) {
            return
        }
        try {
            refreshTokens(accessToken)
            scheduleRefresh()
        } catch (e: SessionEndedException) {
            // Already reported when the session ended.
        } catch (e: Throwable) {
            Logger.warn(LOG_TAG, "The token refresh failed; trying again later", e)
            agentHandler.postDelayed(refreshTask, RETRY_MILLIS)
        }
    }

    /**
     * Trades the refresh token for new tokens, unless another thread already replaced
     * failedToken. A refusal ends the session.
     */
    private fun refreshTokens(failedToken: String?) {
        synchronized(tokenLock) {
            if (failedToken != accessToken) {
                return
            }
            val refreshToken = preferences.getString(KEY_REFRESH_TOKEN, null)
                ?: throw IllegalStateException("No cloud session")
            val response = service.refreshToken(
                clientVersion,
                APIPostBody(clientId, clientSecret, redirectUri, GRANT_REFRESH, refreshToken = refreshToken)
            ).execute()
            if (response.code() == 429 || response.code() >= 500) {
                throw IOException("The token refresh failed for now: HTTP ${response.code()}", HttpException(response))
            }
            val data = response.body()?.data
            if (!response.isSuccessful || data == null) {
                endSession(HttpException(response))
            }
            storeTokens(data!!)
        }
    }

    private fun endSession(e: HttpException): Nothing {
        clearSession()
        report("token", e)
        notifyState()
        throw SessionEndedException(e)
    }

    /** Thrown once a refused token has ended the session and been reported. */
    private class SessionEndedException(cause: HttpException) :
        IOException("The cloud refused the session's token: HTTP ${cause.code()}", cause)

    /**
     * Runs the call with the session's token; on a 401 refreshes the token once and runs it
     * again. A second 401 ends the session.
     */
    private fun <T> authorised(call: (String) -> Call<T>): Response<T> {
        val token = accessToken ?: throw IllegalStateException("No cloud session")
        val response = call(CloudConfig.formatBearer(token)).execute()
        if (response.code() != 401) {
            return response
        }
        response.errorBody()?.close()
        refreshTokens(token)
        val retried = call(CloudConfig.formatBearer(accessToken ?: token)).execute()
        if (retried.code() == 401) {
            endSession(HttpException(retried))
        }
        return retried
    }

    private fun <T> successBody(response: Response<T>): T {
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            throw HttpException(response)
        }
        return body
    }

    private fun newState(): String = BigInteger(64, SecureRandom()).toString()

    // Account -----------------------------------------------------------------

    private fun fetchUser(): User {
        val apiUser = successBody(authorised { service.getAccountInfo(it, clientVersion) }).data.user
        return User(uid = apiUser.uid, displayName = apiUser.displayName, email = apiUser.email)
    }

    private fun currentUser(): User = user ?: fetchUser().also { user = it }

    // Files of the project sync -----------------------------------------------

    /**
     * Lists the files of the given type that are not removed; with ownedOnly, only the signed-in
     * user's.
     */
    fun getFilesSync(fileType: String, ownedOnly: Boolean, onFiles: (List<APIFileData>) -> Unit) {
        val ownerUid = if (ownedOnly) currentUser().uid else ""
        val response = authorised {
            service.listFiles(
                it, clientVersion, clientId, clientSecret, redirectUri,
                ownerUid, false, FILE_LIMIT, FILE_FIELDS, TYPE_FIELD, fileType
            )
        }
        onFiles(successBody(response).data ?: emptyList())
    }

    /**
     * Creates a file from base64 data.
     */
    fun uploadNewFile(
        name: String,
        description: String,
        fileType: String,
        base64Data: String,
        onCreated: (APIFileResponse) -> Unit
    ) {
        val response = authorised {
            service.createFile(it, clientVersion, APIPostFileBody(name, ENCODING, description, fileType, base64Data))
        }
        onCreated(successBody(response))
    }

    /**
     * Replaces a file's name and base64 data. The update carries no description, so the file keeps
     * the one it was created with.
     */
    @Suppress("UNUSED_PARAMETER")
    fun updateFile(
        fileUid: String,
        name: String,
        description: String,
        fileType: String,
        base64Data: String,
        onUpdated: (APIFileResponse) -> Unit
    ) {
        val response = authorised {
            service.updateFile(it, clientVersion, fileUid, APIPutFileBody(base64Data, name, fileType, ENCODING))
        }
        onUpdated(successBody(response))
    }

    /**
     * Reads a file's content from its public URL as text.
     */
    fun uploadProject(publicUrl: String, onProject: (String) -> Unit) {
        val response = authorised {
            service.fetchUrl(publicUrl, it, clientVersion, clientId, clientSecret, redirectUri)
        }
        onProject(successBody(response).use { it.string() })
    }

    /**
     * Removes a file, or deletes it for good; the callback reads the response whatever its
     * status.
     */
    fun deleteFile(
        fileUid: String,
        permanentlyDelete: Boolean,
        onResponse: (Response<APIFileResponse>) -> Unit
    ) {
        onResponse(authorised { service.deleteFile(it, clientVersion, fileUid, permanentlyDelete) })
    }

    companion object {
        private const val LOG_TAG = "CloudAgent"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_EXPIRY = "access_token_expiry_utc_millis"
        private const val GRANT_CODE = "authorization_code"
        private const val GRANT_REFRESH = "refresh_token"
        private const val ENCODING = "base64"
        private const val TYPE_FIELD = "type.typeName"
        private const val FILE_LIMIT = 1000
        private val FILE_FIELDS =
            arrayOf("uid", "name", "publicUrl", "updatedDate", "version", "checksum")
        private const val REFRESH_MARGIN_MILLIS = 60_000L
        private const val RETRY_MILLIS = 30_000L
    }
}

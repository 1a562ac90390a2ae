/*
 * Shared contract and logic for running a cloud account action in a WebView; any host that exposes
 * a WebView, finish and a result sink can run it. launchWebFlow reads the action and token from
 * the arguments and asks CloudConfig for the matching authorize, sign-out or delete-account URL,
 * with a fresh random nonce for login and logout. It then configures the WebView, installs a
 * client that watches navigation, and loads the URL. If DisplayState reports the device as
 * unsupported, an error dialog appears instead and its OK button finishes the host.
 */
package com.gartaro.mobileappkit.cloud

import android.content.Context
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import cloud.torranor.CloudConfig
import app.display.DisplayState
import com.gartaro.arcolis.R
import app.support.Logger
import java.math.BigInteger
import java.net.URISyntaxException
import java.security.SecureRandom

interface CloudAccountHost {
    val DEBUGGING_ENABLED: Boolean
    val LOG_TAG: String
    val webView: WebView?
    fun finish()
    /**
     * Receives the URL that ended the flow, and is called before finish.
     */
    fun returnResult(loginURLString: String)

    enum class AccountAction { LOGIN, DELETE_ACCOUNT, LOGOUT }

    abstract class CloudWebFlow {
        companion object {
            fun launchWebFlow(host: CloudAccountHost, context: Context, arguments: Bundle) {
                // BigInteger with 64 random bits is non-negative, so the nonce is a decimal string
                // of up to 20 digits, created anew on each launch.
                val nonce = BigInteger(64, SecureRandom()).toString()
                // A missing or unrecognised action defaults to LOGOUT.
                val accountAction = arguments.getSerializable("account_action") as? AccountAction
                    ?: AccountAction.LOGOUT
                // LOGIN never sends a token. For the other two actions, a missing access_token
                // becomes an empty string.
                val accessToken =
                    when(accountAction) {
                        AccountAction.LOGIN -> null
                        AccountAction.DELETE_ACCOUNT, AccountAction.LOGOUT ->
                            arguments.getString("access_token")
                    } ?: ""

                val clientId = CloudConfig.getClientId(context)
                val redirectUrlForUse = CloudConfig.getRedirectUri(context).also {
                    if (host.DEBUGGING_ENABLED) Logger.debug(host.LOG_TAG, "Redirect URL : $it")
                }

                val finalUrl = when (accountAction) {
                    AccountAction.DELETE_ACCOUNT ->
                        CloudConfig.deleteAccountUrl(accessToken, clientId, redirectUrlForUse)
                    AccountAction.LOGOUT ->
                        CloudConfig.signOutUrl(accessToken, clientId, redirectUrlForUse, nonce)
                    AccountAction.LOGIN ->
                        CloudConfig.authorizeUrl(CloudConfig.getBaseUrl(context), clientId, redirectUrlForUse, nonce, true)
                }

                if (DisplayState.isSupported(context)) {
                    host.webView?.apply {
                        with(settings) {
                            javaScriptEnabled = true
                            domStorageEnabled = true
                            // The WebView blocks any http subresource requested by an https page.
                            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                            userAgentString =
                                CloudConfig.sanitizeUserAgent(
                                    WebSettings.getDefaultUserAgent(context)
                                )
                            if (host.DEBUGGING_ENABLED) {
                                // This switch is static, so it applies to every WebView in the
                                // process, not only this one.
                                WebView.setWebContentsDebuggingEnabled(true)
                            }
                        }
                        webViewClient = object : WebViewClient() {
                            override fun shouldOverrideUrlLoading(
                                view: WebView?,
                                urlString: String
                            ): Boolean {
                                if (host.DEBUGGING_ENABLED) {
                                    Logger.debug(
                                        host.LOG_TAG,
                                        "Should override URL : $urlString"
                                    )
                                }
                                // An intent URL ends the web flow; only the redirect URL is handed back
                                if (urlString.contains("intent")) {
                                    try {
                                        if (redirectUrlForUse.isNotEmpty() &&
                                            urlString.startsWith(redirectUrlForUse)) {
                                            host.returnResult(
                                                urlString
                                            )
                                        }
                                    } catch (e: URISyntaxException) {
                                        e.printStackTrace()
                                    }
                                    // This runs whether or not a result was set, so a URL that
                                    // does not match closes the host with its default result,
                                    // which LoginResultCallback treats as a cancel.
                                    host.finish()
                                    return true
                                }
                                // Returning false lets the WebView load ordinary pages itself.
                                return false
                            }
                        }
                        // The client is set before loadUrl, so it already intercepts redirects
                        // that start from the first page.
                        loadUrl(finalUrl)
                    }
                } else {
                    // No URL is loaded on this path; only pressing OK finishes the host.
                    AlertDialog.Builder(context).also {
                        it.setTitle(R.string.ERROR_TITLE)
                        it.setMessage(R.string.ERROR_MESSAGE)
                        it.setPositiveButton(R.string.OK_BUTTON) { _, _ ->
                            host.finish() }
                    }.show()
                }
            }
        }
    }
}

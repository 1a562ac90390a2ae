/*
 * Activity that runs a cloud account action (login, logout or account deletion) in a WebView and
 * hands a login URL back to the fragment that started it. The fragment first registers a launcher
 * with registerLoginCallback, then calls launch, which packs the action, the display mode and an
 * optional token as extras. onCreate picks the layout, finds the WebView and passes the extras to
 * CloudWebFlow. On the redirect URL, returnResult sets RESULT_OK with login_url, and
 * LoginResultCallback forwards it or calls onCancel.
 */
package com.gartaro.mobileappkit.cloud

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.gartaro.mobileappkit.app.ADeviceSpecificActivity
import com.gartaro.arcolis.R

class CloudAccountActivity : ADeviceSpecificActivity(), CloudAccountHost {
    /**
     * Assigned in onCreate from the layout; CloudWebFlow configures it and loads pages into it
     * through the CloudAccountHost interface.
     */
    override var webView: WebView? = null
    override val LOG_TAG = "CloudAccountActivity"
    /**
     * False keeps CloudWebFlow from logging URLs and from turning on WebView contents debugging.
     */
    override val DEBUGGING_ENABLED = false

    enum class DisplayMode {
        FULL_SCREEN,
        INSET
    }

    companion object {
        const val TAG = "CloudAccountActivity"

        /**
         * registerForActivityResult has to be called before the fragment reaches the started
         * state, so call this during the fragment's creation. The returned launcher is the one
         * launch expects.
         */
        fun registerLoginCallback(
            fragment: Fragment,
            onCancel: (() -> Unit)?,
            onLoginURLListener: (String) -> Unit
        ) : ActivityResultLauncher<Intent> =
            fragment.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
                LoginResultCallback(onCancel, onLoginURLListener)
            )
        /**
         * Both enums are Serializable, so they travel as serializable extras and are read back
         * with getSerializable. With no token, no access_token extra is added.
         */
        fun launch(
            context: Context,
            accountAction: CloudAccountHost.AccountAction,
            displayMode: DisplayMode = DisplayMode.FULL_SCREEN,
            accessToken: String? = null,
            activityResultLauncher: ActivityResultLauncher<Intent>
        ) {
            Intent(context, CloudAccountActivity::class.java).also {
                it.putExtra("account_action", accountAction)
                it.putExtra("display_mode", displayMode)
                accessToken?.let { token -> it.putExtra("access_token", token) }
                activityResultLauncher.launch(it)
            }
        }
    }

    private class LoginResultCallback (
        private val onCancel: (() -> Unit)?
        , private val onLoginURLListener: (String) -> Unit)
        : ActivityResultCallback<ActivityResult>
    {
        override fun onActivityResult(result: ActivityResult) {
            handleResult(result)
        }

        fun handleResult(result: ActivityResult) {
            // For example, RESULT_OK with login_url calls only the listener and returns. RESULT_OK
            // without that extra, a cancelled result or null data all fall through to onCancel.
            if (result.resultCode == Activity.RESULT_OK) {
                result
                    .data
                    ?.getStringExtra("login_url")
                    ?.let { urlString : String ->
                        onLoginURLListener(urlString)
                        return@handleResult
                    }
            }
            onCancel?.invoke()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun displayWebView(context: Context, bundle: Bundle) {
        CloudAccountHost.CloudWebFlow.launchWebFlow(this, context, bundle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or foreign display_mode extra falls back to full screen.
        val displayMode = intent?.extras?.getSerializable("display_mode") as? DisplayMode
            ?: DisplayMode.FULL_SCREEN
        setContentView(
            when(displayMode) {
                DisplayMode.INSET -> R.layout.cloud_account_inset
                DisplayMode.FULL_SCREEN -> R.layout.cloud_account_full_screen
            }
        )
        // This has to run after setContentView, so the WebView exists before the web flow
        // configures it.
        webView = findViewById(R.id.WEB_VIEW)
        intent?.let {
            val bundle = it.extras
            // With no extras, the web flow is not started.
            if (bundle != null) {
                displayWebView(this, bundle)
            }
        }
    }

    /**
     * This only stores the result; CloudWebFlow calls finish right after it.
     */
    override fun returnResult(loginURLString: String) {
        Intent().apply {
            putExtra("login_url", loginURLString)
        }.also {
            setResult(Activity.RESULT_OK, it)
        }
    }
}

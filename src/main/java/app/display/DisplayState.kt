package app.display

import android.content.Context
import android.content.pm.PackageManager
import java.net.NetworkInterface

object DisplayState {
    /**
     * True while a network interface other than loopback is up.
     */
    val isOn: Boolean
        get() = try {
            NetworkInterface.getNetworkInterfaces()?.toList()
                ?.any { it.isUp && !it.isLoopback } ?: false
        } catch (e: Exception) {
            false
        }

    /**
     * True when the device has a WebView to show the cloud's web pages in.
     */
    fun isSupported(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)
}

/*
 * Reads cloud settings from Android string resources and assembles the OAuth request addresses and
 * header values built from them. Every getter goes through requireString, which rejects a resource
 * still equal to the shared placeholder string. A missing setup therefore fails on first use
 * instead of producing a malformed request.
 */
package cloud.torranor

import android.content.Context
import com.gartaro.arcolis.R
import app.ui.util.joinToString
import java.util.regex.Pattern

object CloudConfig {

    /**
     * stringResourceName is used only in the exception message, since the lookup itself uses the
     * resource id in value. A failed check throws a plain Exception.
     */
    fun requireString(context: Context, stringResourceName: String, value: Int): String {
        val placeholderString = context.getString(R.string.placeholder)
        val retrievedString = context.getString(value)

        if (retrievedString == placeholderString) {
            throw Exception(stringResourceName + " must be defined as a string resource in your app")
        }

        return retrievedString
    }

    fun getApiKey(context: Context): String {
        return requireString(context, "mobileappkit_cloud_api_key", R.string.mobileappkit_cloud_api_key)
    }

    /**
     * Example: the token abc gives "Bearer abc".
     */
    fun formatBearer(accessToken: String): String {
        return "Bearer $accessToken"
    }

    fun getClientId(context: Context): String {
        return requireString(context, "mobileappkit_cloud_client_id", R.string.mobileappkit_cloud_client_id)
    }

    fun getClientSecret(context: Context): String {
        return requireString(context, "mobileappkit_cloud_client_secret", R.string.mobileappkit_cloud_client_secret)
    }

    fun getPreferencesFileName(context: Context): String {
        return requireString(context, "mobileappkit_cloud_preferences_file_name", R.string.mobileappkit_cloud_preferences_file_name)
    }

    /**
     * The cloud's base address, ending in a slash: the system property
     * mobileappkit.cloud.base_url when it is set, otherwise the string resource of that name.
     */
    fun getBaseUrl(context: Context): String =
        System.getProperty("mobileappkit.cloud.base_url")
            ?: requireString(context, "mobileappkit_cloud_base_url", R.string.mobileappkit_cloud_base_url)

    /**
     * Joins the scheme and host with "://" and adds no path. Both resources go through the
     * placeholder check.
     */
    fun getRedirectUri(context: Context): String {
        val scheme = requireString(context, "mobileappkit_cloud_redirect_scheme", R.string.mobileappkit_cloud_redirect_scheme)
        val host = requireString(context, "mobileappkit_cloud_redirect_host", R.string.mobileappkit_cloud_redirect_host)

        return "$scheme://$host"
    }

    /**
     * Each pattern replaces only its first match. "...; wv) AppleWebKit" becomes "...; )
     * AppleWebKit", and "Gecko) Version/4.0 Chrome" becomes "Gecko) Chrome". A Version token at
     * the very end has no trailing whitespace and is left in place.
     */
    fun sanitizeUserAgent(originalUserAgent: String): String {
        // Replace the WebView marker '; wv)' with '; )'
        var sanitizedUA = Pattern
                .compile(";\\s*wv\\s*\\)")
                .matcher(originalUserAgent)
                .replaceFirst("; )")

        // Remove the 'Version/...' token
        return Pattern
                .compile("\\s+Version/\\S+\\s+")
                .matcher(sanitizedUA)
                .replaceFirst(" ")
    }

    /**
     * Built once, when the object is first initialized, using the app.ui.util joinToString helper.
     */
    val scopes = arrayOf(
            "profile",
            "ssl",
            "files",
    ).joinToString()

    /**
     * baseUrl is joined directly to oauth2/authorize, so it must end in a slash. bpc is written as
     * true or false.
     */
    fun authorizeUrl(baseUrl: String, clientId: String, redirectUri: String, state: String, bpc: Boolean): String {
        return "${baseUrl}oauth2/authorize?client_id=$clientId&redirect_uri=" +
                redirectUri + "&response_type=code&scope=$scopes&state=$state&bpc=$bpc"
    }

    /**
     * Uses a fixed host rather than baseUrl.
     */
    fun deleteAccountUrl(accessToken: String, clientId: String, redirectUri: String): String {
        return "https://short.example/delete-account/?token=$accessToken&client_id=$clientId&redirect_uri=" +
                redirectUri
    }

    fun signOutUrl(accessToken: String, clientId: String, redirectUri: String, state: String): String {
        return "https://accounts.example/oauth2/token/signout?token=$accessToken&client_id=$clientId" +
                "&redirect_uri=$redirectUri&response_type=code&scope=$scopes&state=$state&goto"
    }

    private val prompts = arrayOf(
            "login",
            "select_account",
    )
}

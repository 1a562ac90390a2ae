/*
 * Finds which store installed a package and opens that store's web page for a package:
 * getInstallerStore matches the installer name by prefix, then the chosen entry's openStorePage
 * starts a view intent.
 */
package app.store

import android.content.Context
import android.content.Intent
import android.net.Uri

object StoreLauncher {

    enum class InstallerStore(
        private val packageName: String,
        private val packagePrefix: String,
        private val webUrl: String,
        private val idParam: String
    ) {
        GOOGLE_PLAY(
            "com.android.vending",
            "com.android",
            "https://play.google.com/store/apps/details",
            "id"
        ),
        AMAZON_APPSTORE(
            "com.amazon.venezia",
            "com.amazon",
            "http://www.amazon.com/gp/mas/dl/android",
            "p"
        );

        fun getPackagePrefix(): String = this.packagePrefix

        /**
         * Sends the packageName argument, not the entry's own field, under idParam (id on Google
         * Play, p on Amazon).
         */
        fun openStorePage(context: Context, packageName: String) {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(webUrl).buildUpon()
                    .appendQueryParameter(idParam, packageName)
                    .build()
            }
            return context.startActivity(intent)
        }

        companion object Lookup {
            /**
             * The first prefix match in declaration order wins; an absent installer becomes an
             * empty string and matches neither entry.
             */
            fun fromInstallerPackage(installerPackageName: String): InstallerStore? =
                values().find { installerPackageName.startsWith(it.getPackagePrefix()) }
        }
    }

    /**
     * Null when the package is not installed or has no launcher activity.
     */
    fun getLaunchIntent(context: Context, packageName: String): Intent? =
        context.packageManager?.getLaunchIntentForPackage(packageName)

    fun getInstallerStore(context: Context, applicationId: String): InstallerStore? =
        InstallerStore.fromInstallerPackage(
            context.packageManager.getInstallerPackageName(applicationId) ?: ""
        )
}

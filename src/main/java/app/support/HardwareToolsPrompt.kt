/*
 * Shows a modal dialog about hardware tools. If StoreLauncher can build a launch intent for
 * hardwareToolPackageName, the dialog offers to open that app. Otherwise it offers to open a store
 * page so the app can be installed. The store is AMAZON_APPSTORE when the installer store is that
 * store or Build.MODEL matches a KindleModel code, and GOOGLE_PLAY otherwise, and store failures
 * are reported through showMessage.
 */
package app.support

import android.content.Context
import android.os.Build
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.gartaro.arcolis.R
import app.store.StoreLauncher
import app.store.StoreLauncher.InstallerStore

object HardwareToolsPrompt {
    // Build.MODEL values of Kindle Fire devices
    enum class KindleModel(
        val code: String
    ) {
        KINDLE_FIRE_HDX_8_9_4TH_GEN_WAN("KFSAWA"),
        KINDLE_FIRE_HDX_8_9_4TH_GEN_WIFI("KFSAWI"),
        KINDLE_FIRE_HDX_8_9_3RD_GEN_WAN("KFAPWA"),
        KINDLE_FIRE_HDX_8_9_3RD_GEN_WIFI("KFAPWI"),
        KINDLE_FIRE_HDX_7_3RD_GEN_WAN("KFTHWA"),
        KINDLE_FIRE_HDX_7_3RD_GEN_WIFI("KFTHWI"),
        KINDLE_FIRE_HD_8_10TH_GEN("KFONWI"),
        KINDLE_FIRE_HD_10_9TH_GEN("KFMAWI"),
        KINDLE_FIRE_HD_8_8TH_GEN("KFKAWI"),
        KINDLE_FIRE_HD_10_7TH_GEN("KFSUWI"),
        KINDLE_FIRE_HD_8_7TH_GEN("KFDOWI"),
        KINDLE_FIRE_HD_8_6TH_GEN("KFGIWI"),
        KINDLE_FIRE_HD_10_5TH_GEN("KFTBWI"),
        KINDLE_FIRE_HD_8_5TH_GEN("KFMEWI"),
        KINDLE_FIRE_HD_7_4TH_GEN("KFASWI"),
        KINDLE_FIRE_HD_6_4TH_GEN("KFARWI"),
        KINDLE_FIRE_HD_7_3RD_GEN("KFSOWI"),
        KINDLE_FIRE_HD_8_9_2ND_GEN_WAN("KFJWA"),
        KINDLE_FIRE_HD_8_9_2ND_GEN_WIFI("KFJWI"),
        KINDLE_FIRE_HD_7_2ND_GEN("KFTT"),
        KINDLE_FIRE_7_9TH_GEN("KFMUWI"),
        KINDLE_FIRE_7_7TH_GEN("KFAUWI"),
        KINDLE_FIRE_5TH_GEN("KFFOWI"),
        KINDLE_FIRE_2ND_GEN("KFOT"),
        KINDLE_FIRE_1ST_GEN("Kindle Fire");

        companion object {
            /**
             * Linear scan over all entries; returns the first whose code equals soughtModel, or
             * null when none matches.
             */
            fun findByModel(soughtModel: String) : KindleModel? {
                for (model in KindleModel.values()) {
                    if (model.code == soughtModel)  return model
                }
                return null
            }
            fun isKindleModel(model: String) = findByModel(model) != null
        }
    }

    /**
     * Single-button dialog for error reports; the button's listener is empty, so tapping it only
     * closes the dialog.
     */
    private fun Context.showMessage(@StringRes title: Int, message: String, @StringRes buttonRes: Int) {
        AlertDialog.Builder(this).apply {
            setTitle(title)
            setMessage(message)
            setPositiveButton(buttonRes) { _, _ ->}
            show()
        }
    }

    @JvmStatic
    fun showHardwareToolsPrompt(context: Context, applicationId: String) {
        val hardwareToolPackageName = "com.gartaro.hardwaretools"
        // apply returns the intent itself, so a non-null intent shows the open dialog and a null
        // one falls through the elvis to the install dialog.
        StoreLauncher.getLaunchIntent(context, hardwareToolPackageName)?.apply {
            // Inside apply, this is the launch intent, so the positive button starts exactly that
            // activity.
            AlertDialog.Builder(context)
                .setTitle(R.string.title)
                .setMessage(context.getString(R.string.messagePrefix) + "\n\n" +
                        context.getString(R.string.messageOpenHardwareTools))
                .setPositiveButton(R.string.openButton) { _, _ ->
                    context.startActivity(this)
                }
                .setNegativeButton(R.string.cancelButton) { _, _ ->}
                .setCancelable(false)
                .show()
        } ?: AlertDialog.Builder(context).apply {
            setTitle(R.string.title)
            setMessage(context.getString(R.string.messagePrefix) + "\n\n" +
                    context.getString(R.string.messageInstallHardwareTools))
            setPositiveButton(R.string.storeButton) { dialog, _ ->
                with(context) {
                    // The prompt is closed first, so any error dialog below appears on its own.
                    dialog.dismiss()

                    val installStore = StoreLauncher.getInstallerStore(this, applicationId)
                    // Example: installer store GOOGLE_PLAY but a Build.MODEL equal to a
                    // KindleModel code still takes the first branch.
                    when {
                        installStore == InstallerStore.AMAZON_APPSTORE
                                || KindleModel.isKindleModel(Build.MODEL) -> {
                            // Any Throwable from opening the page is caught and its message shown,
                            // instead of escaping the click handler.
                            try {
                                InstallerStore.AMAZON_APPSTORE.openStorePage(this, hardwareToolPackageName)
                            } catch (e: Throwable) {
                                showMessage(
                                    R.string.amazonErrorTitle,
                                    getString(R.string.amazonErrorMessage, e.message),
                                    R.string.cancelButton
                                )
                            }
                        }
                        else -> {
                            // Used for every other installer and model; failures get the generic
                            // error strings.
                            try {
                                InstallerStore.GOOGLE_PLAY.openStorePage(this, hardwareToolPackageName)
                            } catch (e: Throwable) {
                                showMessage(
                                    R.string.errorTitle,
                                    getString(R.string.errorMessage, e.message),
                                    R.string.cancelButton
                                )
                            }
                        }
                    }
                }
            }
            setNegativeButton(R.string.cancelButton) {_, _ ->}
            // Not cancelable, so the user must pick a button.
            setCancelable(false)
            show()
        }
    }
}

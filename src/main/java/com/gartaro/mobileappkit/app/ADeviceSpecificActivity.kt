/*
 * Base activity that changes its behaviour by device model. On the NaTouch model, a
 * firmware-too-old notice is shown as a local alert dialog; on any other model it goes through
 * HardwareToolsPrompt. Only on the NaTouch model is each user interaction rebroadcast as an
 * intent. The companion helpers check the model without needing an activity instance.
 */
package com.gartaro.mobileappkit.app

import android.content.Intent
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.gartaro.arcolis.R
import app.support.HardwareToolsPrompt

abstract class ADeviceSpecificActivity : AppCompatActivity() {
    /**
     * applicationId is used only on the non-NaTouch path. On NaTouch the message is the too-old
     * text and the update hint, joined by a blank line.
     */
    fun onFirmwareTooOld(applicationId: String) {
        if (isNotNatouchModel()) {
            HardwareToolsPrompt.showHardwareToolsPrompt(this, applicationId)
        } else {
            val message = "${getString(
                R.string.FIRMWARE_TOO_OLD_MESSAGE)}\n\n${
                getString(
                    R.string.FIRMWARE_UPDATE_HINT)}"
            // The single OK button has an empty handler, so pressing it only dismisses the dialog.
            AlertDialog.Builder(this)
                .setTitle(R.string.FIRMWARE_TOO_OLD_TITLE)
                .setMessage(message)
                .setPositiveButton(R.string.OK_BUTTON) { _, _ -> }
                .show()
        }
    }

    /**
     * The framework calls this for each key, touch or trackball event sent to the activity. The
     * broadcast carries no extras, so receivers learn only that an interaction happened.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        if (shouldSendUserInteraction()) {
            sendBroadcast(Intent(BROADCAST_ACTION_USER_INTERACTION))
        }
    }

    companion object {
        const val BROADCAST_ACTION_USER_INTERACTION = "com.gartaro.broadcast.action.USER_INTERACTION"
        const val LOG_TAG = "ADeviceSpecificActivity"
        /**
         * Compared with Build.MODEL by exact, case-sensitive equality; a null model counts as not
         * matching.
         */
        const val MODEL_STRING_NATOUCH1 = "Q896H"

        fun isNotNatouchModel(): Boolean = !isNatouchModel()

        // True when running on the NaTouch hardware model
        fun isNatouchModel(): Boolean =
            Build.MODEL?.let { it == MODEL_STRING_NATOUCH1 } ?: false

        // User interactions are only broadcast on the NaTouch hardware model
        fun shouldSendUserInteraction(): Boolean = isNatouchModel()
    }
}

/*
 * Wraps a permission request as an ActivityResultContract that takes an array of permission names
 * and returns a map from each name to whether it was granted. The launcher first calls
 * getSynchronousResult. A non-null answer there skips the system dialog. A null answer sends the
 * intent from createIntent, and parseResult later turns the returned arrays into the map.
 */
package app.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult
import androidx.core.content.ContextCompat

class RequestMultiplePermissions : ActivityResultContract<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>() {

    /**
     * Delegates to the companion builder, so code without a Context can build the same request
     * intent.
     */
    override fun createIntent(context: Context, input: Array<String>): Intent = createIntent(input)

    override fun getSynchronousResult(context: Context, input: Array<String>): SynchronousResult<Map<String, Boolean>>? {
        // An empty request is answered at once with an empty map, and no dialog is launched.
        if (input.isEmpty()) return SynchronousResult(emptyMap())
        for (permission in input) {
            // One permission that is not already granted returns null, which makes the launcher
            // start the intent for the whole array.
            if (ContextCompat.checkSelfPermission(context, permission) != PERMISSION_GRANTED) return null
        }
        return SynchronousResult(input.associateWith { true })
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        // A cancelled or data-less result gives an empty map, not a map of denials.
        if (resultCode != Activity.RESULT_OK || intent == null) return emptyMap()
        val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
        if (grantResults == null || permissions == null) return emptyMap()
        val result: MutableList<Boolean> = ArrayList(grantResults.size)
        for (grantResult in grantResults) {
            result.add(grantResult == PERMISSION_GRANTED)
        }
        // zip pairs the arrays by position and stops at the shorter one, and toMap keeps the last
        // entry for a repeated name. For example, [A, B] with [granted, denied] gives {A=true,
        // B=false}.
        return permissions.asList().zip(result).toMap()
    }

    companion object {
        fun createIntent(input: Array<String>): Intent =
            Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
    }
}

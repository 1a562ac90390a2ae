/*
 * Base activity for the MVP layer that hands every lifecycle callback to a presenter of type PC,
 * each time after the superclass call has run. It serves as its own MvpView context, so every
 * alert and toast overload simply passes this to MvpView.AlertHelper. Runtime permissions go
 * through requestPermission, and the answer reaches onPermissionGranted or onPermissionDenied,
 * either at once or later through onRequestPermissionsResult. A subclass must assign
 * presenterContract before this class's onCreate runs.
 */
package com.gartaro.mobileappkit.mvp

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.database.UserAlert
import presenter.PresenterContract

abstract class AMVPActivity<PC : PresenterContract> : AppCompatActivity(), MvpView {

    companion object {
        /**
         * Used both when asking for permissions and when filtering results, so results under any
         * other request code are ignored by this class.
         */
        const val PERMISSION_REQUEST_CODE = 13
        const val LOG_TAG = "AMVPActivity"
    }

    /**
     * Returns the activity itself, so the null-safe calls in AlertHelper always find a context
     * while they are called from here.
     */
    override val context: AMVPActivity<PC>
        get() = this

    private var backPressedListener: (() -> Unit)? = null
    /**
     * Set to true in onCreate, onStart, onRestart and onResume, and set to false only after
     * onSaveInstanceState, so it shows whether state has been saved since the activity last became
     * active.
     */
    private var stateSaveable: Boolean = true

    /**
     * lateinit, so reading it before assignment throws UninitializedPropertyAccessException;
     * onCreate reads it, so it has to be set before super.onCreate is called or in an initializer.
     */
    protected lateinit var presenterContract: PC

    override fun onPause() {
        super.onPause()
        presenterContract.onViewPaused()
    }

    override fun onResume() {
        super.onResume()
        stateSaveable = true
        presenterContract.onViewResumed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        stateSaveable = true
        presenterContract.onViewCreated()
    }

    override fun onStart() {
        super.onStart()
        stateSaveable = true
        presenterContract.onViewStarted()
    }

    override fun onStop() {
        super.onStop()
        presenterContract.onViewStopped()
    }

    override fun onRestart() {
        super.onRestart()
        stateSaveable = true
        presenterContract.onViewRestarted()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenterContract.onViewDestroyed()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The flag is cleared after the superclass has written the bundle and stays false until
        // the next onRestart, onStart or onResume.
        stateSaveable = false
    }

    override fun onBackPressed() {
        // A registered listener fully replaces the default handling; without one,
        // onUncapturedBackPressed decides what happens.
        if (backPressedListener != null) backPressedListener!!() else onUncapturedBackPressed()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The counter i moves through grantResults in step with permissions, pairing them by
        // index; for example permissions [CAMERA] with grantResults [PERMISSION_GRANTED] calls
        // onPermissionGranted once. An interrupted request gives empty arrays, so no callback
        // runs.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            var i = 0
            permissions.forEach { permission ->
                if (grantResults[i++] == PackageManager.PERMISSION_GRANTED)
                    onPermissionGranted(permission)
                else onPermissionDenied(permission)
            }
        }
    }

    /**
     * Requests a specific runtime permission. Current implementation requests one permission at a time.
     *
     * @param permissionName String containing the runtime permission to request
     */
    fun requestPermission(permissionName: String) {
        // An already granted permission calls onPermissionGranted right away, with no system
        // dialog, so that callback can run during this call rather than later.
        if (ContextCompat.checkSelfPermission(this, permissionName) == PackageManager.PERMISSION_GRANTED)
            onPermissionGranted(permissionName)
        else ActivityCompat.requestPermissions(this, arrayOf(permissionName),
            PERMISSION_REQUEST_CODE
        )
    }

    /**
     * Default falls back to the platform back behaviour; override to handle back presses no
     * listener took.
     */
    open fun onUncapturedBackPressed() {
        super.onBackPressed()
    }

    /**
     * Empty by default; it is reached both from requestPermission and from
     * onRequestPermissionsResult.
     */
    open fun onPermissionGranted(permissionName : String) {}

    /**
     * Do something when a permission is denied. Do nothing by default.
     */
    open fun onPermissionDenied(permissionName: String) {}

    /**
     * Each displayAlert overload is picked by its parameter types and returns whatever the
     * matching AlertHelper call returns.
     */
    open fun displayAlert(
        titleRes: Int,
        messageRes: Int,
        positiveButtonRes: Int,
        onPositiveActionListener: () -> Unit,
        negativeButtonRes: Int?,
        onNegativeActionListener: () -> Unit,
    ) = MvpView.AlertHelper.displayAlertWithThreeButtons(

        this,
        titleRes,
        messageRes,
        positiveButtonRes,
        onPositiveActionListener,
        negativeButtonRes,
        onNegativeActionListener,
    )

    /**
     * The dismiss button label is chosen by the helper, not by the caller.
     */
    open fun displayAlert(titleRes: Int, messageRes: Int, onDismissListener: () -> Unit) =
        MvpView.AlertHelper.displayAlertOnDismiss(this, titleRes, messageRes, onDismissListener)

    /**
     * Unlike the next overload, this one takes a single message parameter plus a flag, whose
     * meaning is set by the helper it calls.
     */
    open fun displayAlert(
        titleRes: Int,
        messageRes: Int,
        messageParameter: String,
        flag: Boolean,
        onActionListener: (() -> Unit)?,
    ) = MvpView.AlertHelper.displayAlertWithMessage(

        this, titleRes, messageRes, messageParameter, flag, onActionListener
    )

    open fun displayAlert(
        titleRes: Int,
        messageRes: Int,
        messageParameters: Array<Any>,
        onActionListener: (() -> Unit)?
    ) = MvpView.AlertHelper.displayAlertWithParams(

        this, titleRes, messageRes, messageParameters, onActionListener
    )

    /**
     * Takes a ready message string instead of a resource id, the other difference from the first
     * overload.
     */
    open fun displayAlert(
        titleRes: Int,
        message: String,
        positiveButtonRes: Int,
        onPositiveActionListener: () -> Unit,
        negativeButtonRes: Int?,
        onNegativeActionListener: () -> Unit,
    ) = MvpView.AlertHelper.displayAlertWithTitleAndButtons(

        this,
        titleRes,
        message,
        positiveButtonRes,
        onPositiveActionListener,
        negativeButtonRes,
        onNegativeActionListener,
    )

    /**
     * The two flags are passed on in this order, so swapping arguments changes their meaning.
     */
    open fun displayAlert(
        titleRes: Int,
        message: String,
        flag: Boolean,
        secondFlag: Boolean,
        onActionListener: (() -> Unit)?
    ) = MvpView.AlertHelper.displayAlertWithFlags(

        this, titleRes, message, flag, secondFlag, onActionListener
    )

    open fun displayAlert(userAlert: UserAlert) =
        MvpView.AlertHelper.displayUserAlert(this, userAlert)

    open fun displayAlert(
        title: String,
        messageRes: Int,
        messageParameter: String,
        flag: Boolean,
        onActionListener: (() -> Unit)?,
    ) = MvpView.AlertHelper.displayTitledAlert(

        this, title, messageRes, messageParameter, flag, onActionListener
    )

    open fun displayAlert(
        title: String,
        message: String,
        confirmationButtonText: String,
        onConfirmationListener: () -> Unit,
    ) = MvpView.AlertHelper.displayConfirmationAlert(

        this, title, message, confirmationButtonText, onConfirmationListener
    )

    open fun displayAlert(
        title: String, message: String, flag: Boolean, onActionListener: (() -> Unit)?
    ) = MvpView.AlertHelper.displayAlertWithTitleAndMessage(this, title, message, flag, onActionListener)

    /**
     * Takes a string resource id, while the overload below takes a ready string.
     */
    open fun displayToast(resId: Int, longDuration: Boolean) =
        MvpView.AlertHelper.displayToastResource(this, resId, longDuration)

    /**
     * A null message is passed on unchanged to the helper.
     */
    open fun displayToast(message: String?, longDuration: Boolean) =
        MvpView.AlertHelper.displayToastMessage(this, message, longDuration)

    /**
     * Always finishes, because this view is an activity.
     */
    open fun exitIfActivity() {
        this.finish()
    }
}

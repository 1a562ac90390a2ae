/*
 * Defines a view that exposes a possibly null Context, together with a stateless helper that turns
 * each display request into a call to the matching extension function from app.ui.util on that
 * context. Every helper uses a safe call, so a null context shows nothing and makes the helper
 * return null. Any MvpView, activity or not, can use the same helpers by passing itself.
 */
package com.gartaro.mobileappkit.mvp

import android.content.Context
import app.database.UserAlert
import app.ui.util.showAlertDialog
import app.ui.util.showConfirmation
import app.ui.util.showConfirmationAlert
import app.ui.util.showFormattedMessage
import app.ui.util.showMessageAlert
import app.ui.util.showMessageWithParam
import app.ui.util.showTitledMessageAlert
import app.ui.util.showToastMessage
import app.ui.util.showToastResource
import app.ui.util.showTwoButtonAlert
import app.ui.util.showTwoButtonAlertRes
import app.ui.util.showUserAlert
import com.gartaro.arcolis.R

interface MvpView {

    /**
     * When this is null, every AlertHelper method skips display and returns null.
     */
    val context: Context?

    object AlertHelper {
        // negativeButtonRes may be null; it is passed on unchanged, and showTwoButtonAlertRes
        // decides how null is handled.
        fun displayAlertWithThreeButtons(
            view: MvpView,
            titleRes: Int,
            messageRes: Int,
            positiveButtonRes: Int,
            onPositiveActionListener: () -> Unit,
            negativeButtonRes: Int?,
            onNegativeActionListener: () -> Unit,
        ) = view.context?.showTwoButtonAlertRes(
            titleRes,
            messageRes,
            positiveButtonRes,
            onPositiveActionListener,
            negativeButtonRes,
            onNegativeActionListener,
        )

        // The button label is always R.string.dismissButton, and callers cannot choose
        // another.
        fun displayAlertOnDismiss(view: MvpView, titleRes: Int, messageRes: Int, onDismissListener: () -> Unit) =
            view.context?.showConfirmation(titleRes, messageRes, R.string.dismissButton, onDismissListener)

        fun displayAlertWithMessage(
            view: MvpView,
            titleRes: Int,
            messageRes: Int,
            messageParameter: String,
            flag: Boolean,
            onActionListener: (() -> Unit)?,
        ) = view.context?.showMessageWithParam(titleRes, messageRes, messageParameter, flag, onActionListener)

        // The whole array is passed as one argument, not spread, so showFormattedMessage receives
        // Array<Any>.
        fun displayAlertWithParams(
            view: MvpView,
            titleRes: Int,
            messageRes: Int,
            messageParameters: Array<Any>,
            onActionListener: (() -> Unit)?,
        ) = view.context?.showFormattedMessage(titleRes, messageRes, messageParameters, onActionListener)

        fun displayAlertWithTitleAndButtons(
            view: MvpView,
            titleRes: Int,
            message: String,
            positiveButtonRes: Int,
            onPositiveActionListener: () -> Unit,
            negativeButtonRes: Int?,
            onNegativeActionListener: () -> Unit,
        ) = view.context?.showTwoButtonAlert(
            titleRes,
            message,
            positiveButtonRes,
            onPositiveActionListener,
            negativeButtonRes,
            onNegativeActionListener,
        )

        // Both flags keep their order when they reach showMessageAlert.
        fun displayAlertWithFlags(
            view: MvpView,
            titleRes: Int,
            message: String,
            flag: Boolean,
            secondFlag: Boolean,
            onActionListener: (() -> Unit)?,
        ) = view.context?.showMessageAlert(titleRes, message, flag, secondFlag, onActionListener)

        fun displayUserAlert(view: MvpView, userAlert: UserAlert) = view.context?.showUserAlert(userAlert)

        // The title here is a ready string while the message is still a resource filled with
        // messageParameter.
        fun displayTitledAlert(
            view: MvpView,
            title: String,
            messageRes: Int,
            messageParameter: String,
            flag: Boolean,
            onActionListener: (() -> Unit)?,
        ) = view.context?.showTitledMessageAlert(title, messageRes, messageParameter, flag, onActionListener)

        // All four texts are ready strings, so no resources are resolved by this call.
        fun displayConfirmationAlert(
            view: MvpView,
            title: String,
            message: String,
            confirmationButtonText: String,
            onConfirmationListener: () -> Unit,
        ) = view.context?.showConfirmationAlert(title, message, confirmationButtonText, onConfirmationListener)

        // The listener is passed by name, so the call does not depend on its position in
        // showAlertDialog's parameters, and any parameters in between keep their defaults.
        fun displayAlertWithTitleAndMessage(
            view: MvpView,
            title: String,
            message: String,
            flag: Boolean,
            onActionListener: (() -> Unit)?,
        ) = view.context?.showAlertDialog(title, message, flag, onActionListener = onActionListener)

        fun displayToastResource(view: MvpView, resId: Int, longDuration: Boolean) = view.context?.showToastResource(resId, longDuration)

        // The message is nullable, and a null value goes through to showToastMessage unchanged.
        fun displayToastMessage(view: MvpView, message: String?, longDuration: Boolean) =
            view.context?.showToastMessage(message, longDuration)
    }
}

package app.ui.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.database.UserAlert
import com.gartaro.arcolis.R

private val titleResId = R.string.defaultTitle

/**
 * Interactive user information - [AlertDialog] with a single confirmation button.
 * @param titleRes Title string resource identifier.
 * @param messageRes Message string resource identifier.
 * @param confirmationButtonRes Confirmation button string resource identifier.
 * @param onConfirmationListener [OnConfirmationAction] to be executed when user confirms action.
 * @receiver Context who's resources are used to fetch strings.
 * @return null when the resources are not available.
 */
fun Context.showConfirmation(
    @StringRes titleRes: Int, @StringRes messageRes: Int, @StringRes confirmationButtonRes: Int,
    onConfirmationListener: OnConfirmationAction
) = resources?.run {
    // If resources is null, this returns null and shows nothing. Otherwise the result is Unit.
    showConfirmationAlert(
        getString(titleRes), getString(messageRes), getString(confirmationButtonRes),
        onConfirmationListener
    )
}

/**
 * Interactive "two buttoned [AlertDialog]", i.e. one with positive and negative buttons.
 * @param titleRes Title string resource identifier.
 * @param messageRes Message string resource identifier.
 * @param positiveButtonRes Positive button string resource identifier.
 * @param onPositiveActionListener [OnPositiveAction] to be executed when positive button chosen.
 * @param negativeButtonRes Negative button string resource identifier or null.
 * @param onNegativeActionListener [OnNegativeAction] to be executed when negative button chosen.
 * @receiver Context who's resources are used to fetch strings.
 */
fun Context.showTwoButtonAlertRes(
    @StringRes titleRes: Int, @StringRes messageRes: Int,
    @StringRes positiveButtonRes: Int, onPositiveActionListener: OnPositiveAction,
    @StringRes negativeButtonRes: Int?, onNegativeActionListener: OnNegativeAction
) = showTwoButtonDialog(
    getString(titleRes), getString(messageRes),
    getString(positiveButtonRes), onPositiveActionListener,
    negativeButtonRes?.let(::getString), onNegativeActionListener
)

/**
 * User information with a message formatted from a single parameter.
 * @param titleRes Title string resource identifier.
 * @param messageRes Formatted message string resource identifier.
 * @param messageParameter String used to populate &#37;1$s in formatted message.
 * @param monospaceMessage Flag to make message monospace with font size reduced by half.
 * @param onPositiveActionListener [OnPositiveAction] to be executed when positive button chosen.
 * @receiver Context who's resources are used to fetch strings.
 */
fun Context.showMessageWithParam(
    @StringRes titleRes: Int, @StringRes messageRes: Int,
    messageParameter: String, monospaceMessage: Boolean,
    onPositiveActionListener: OnPositiveAction?
) {
    // Falls back to a fixed text if the resource lookup yields null.
    val title =
        getString(titleRes) ?: "Unknown title"
    val message =
        getString(messageRes, messageParameter) ?: "Unknown message"
    // These dialogs never offer a copy button.
    displayAlert(title, message, monospaceMessage, false, onPositiveActionListener)
}

/**
 * User information with a message formatted from any number of parameters.
 * @param titleRes Title string resource identifier.
 * @param messageRes Formatted message string resource identifier.
 * @param messageParameters Any number of objects used for all formatting specifiers.
 * @param onPositiveActionListener [OnPositiveAction] to be executed when positive button chosen.
 * @receiver Context who's resources are used to fetch strings.
 */
fun Context.showFormattedMessage(
    @StringRes titleRes: Int, @StringRes messageRes: Int,
    messageParameters: Array<out Any>, onPositiveActionListener: OnPositiveAction?
) {
    val title =
        getString(titleRes) ?: "Unknown title"
    // The spread passes each array element as its own format argument. Without it, the whole array
    // would fill only the first specifier.
    val message =
        getString(messageRes, *messageParameters) ?: "Unknown message"
    displayAlert(title, message, false, false, onPositiveActionListener)
}

/**
 * Interactive "two buttoned [AlertDialog]", i.e. one with positive and negative buttons.
 * @param titleRes Title string resource identifier.
 * @param message Message string.
 * @param positiveButtonRes Positive button string resource identifier.
 * @param onPositiveActionListener [OnPositiveAction] to be executed when positive button chosen.
 * @param negativeButtonRes Negative button string resource identifier or null.
 * @param onNegativeActionListener [OnNegativeAction] to be executed when negative button chosen.
 * @receiver Context who's resources are used to fetch strings.
 */
fun Context.showTwoButtonAlert(
    @StringRes titleRes: Int, message: String,
    @StringRes positiveButtonRes: Int, onPositiveActionListener: OnPositiveAction,
    @StringRes negativeButtonRes: Int?, onNegativeActionListener: OnNegativeAction
) {
    val title = getString(titleRes)
    val positiveButton = getString(positiveButtonRes)
    /**
     * Only read negative label if it was defined.
     */
    val negativeButton = negativeButtonRes?.let(::getString)

    return showTwoButtonDialog(
        title, message,
        positiveButton, onPositiveActionListener,
        negativeButton, onNegativeActionListener
    )
}

/**
 * User information with optional display of message in a monospace font size.
 * @param titleRes Title string resource identifier.
 * @param message Message string.
 * @param monospaceMessage Flag to make message monospace with font size reduced by half.
 * @param showCopyButton Flag generating additional button to copy message to clipboard.
 * @param onPositiveActionListener [OnPositiveAction] to be executed when positive button chosen.
 * @receiver Context who's resources are used to fetch strings.
 */
fun Context.showMessageAlert(
    @StringRes titleRes: Int, message: String,
    monospaceMessage: Boolean, showCopyButton: Boolean,
    onPositiveActionListener: OnPositiveAction?
) {
    val title =
        getString(titleRes) ?: "Unknown title"
    displayAlert(title, message, monospaceMessage, showCopyButton, onPositiveActionListener)
}

/**
 * User information from [UserAlert].
 * @param userAlert [UserAlert] instance.
 */
fun Context.showUserAlert(userAlert: UserAlert) {
    throw NullPointerException()
}

/**
 * User information with a given title and a message formatted from a single parameter.
 * @param title Title string.
 * @param messageRes Formatted message string resource identifier.
 * @param messageParameter String used to populate &#37;1$s in formatted message.
 * @param monospaceMessage Flag to make message monospace with font size reduced by half.
 * @param onPositiveActionListener [OnPositiveAction] to be executed when positive button chosen.
 * @receiver Context who's resources are used to fetch strings.
 */
fun Context.showTitledMessageAlert(
    title: String, @StringRes messageRes: Int, messageParameter: String,
    monospaceMessage: Boolean, onPositiveActionListener: OnPositiveAction?
) {
    val message =
        getString(messageRes, messageParameter) ?: "Unknown message"
    displayAlert(title, message, monospaceMessage, false, onPositiveActionListener)
}

/**
 * User information - [AlertDialog] with a single confirmation button.
 * @param title Title message string.
 * @param message Message string.
 * @param confirmationButtonText Confirmation button string.
 * @param onConfirmationListener [OnConfirmationAction]
 * @receiver Context used to show the dialog.
 */
fun Context.showConfirmationAlert(
    title: String, message: String, confirmationButtonText: String,
    onConfirmationListener: OnConfirmationAction
) = showTwoButtonDialog(
    title, message,
    confirmationButtonText, onConfirmationListener
)

/**
 * General purpose two buttoned [AlertDialog], where first button always closes the dialog.
 * @param title Title string.
 * @param message Message string.
 * @param positiveLabel String for positive button to dismiss dialog.
 * @param onPositiveActionListener [OnPositiveAction] triggered only by positive button.
 * @param negativeLabel Nullable string for negative button, no negative button when null.
 * @param onNegativeActionListener [OnNegativeAction] triggered only by negative button.
 * @receiver [Context] used to instantiate [AlertDialog].
 */
fun Context.showTwoButtonDialog(
    title: String, message: String,
    positiveLabel: String,
    onPositiveActionListener: OnPositiveAction = {},
    negativeLabel: String? = null,
    onNegativeActionListener: OnNegativeAction = {}
) {
    AlertDialog.Builder(this).run {
        setTitle(title)
        setMessage(message)
        // Back presses and outside taps do not close the dialog, so it only closes through one of
        // its buttons.
        setCancelable(false)
        // A button click dismisses the dialog and also runs the listener.
        setPositiveButton(positiveLabel) { _, _ ->
            onPositiveActionListener.invoke()
        }
        // Without a label, onNegativeActionListener is never called.
        negativeLabel?.let {
            setNegativeButton(it) { _, _ ->
                onNegativeActionListener.invoke()
            }
        }
        // The shown dialog is not returned, so callers cannot dismiss it.
        show()
    }
}

/**
 * General purpose one positive button [AlertDialog] with optional copy button.
 * @param title Title string.
 * @param message Message string.
 * @param monospaceMessage Flag to make message monospace with font size reduced by half.
 * @param showCopyButton Flag generating additional button to copy message to clipboard.
 * @param onPositiveActionListener [OnPositiveAction] triggered only by positive button.
 * @receiver [Context] used to instantiate [AlertDialog].
 */
fun Context.displayAlert(
    title: String, message: String,
    monospaceMessage: Boolean = false, showCopyButton: Boolean = false,
    onPositiveActionListener: OnPositiveAction? = null
) {
    // The dialog is only created here and kept in a variable, so its message view can be changed
    // after show().
    val alertDialog = AlertDialog.Builder(this).run {
        setTitle(title)
        setMessage(message)
        setCancelable(false)
        // The button still dismisses the dialog when no listener is given.
        setPositiveButton(R.string.defaultPositiveLabel) { _, _ ->
            onPositiveActionListener?.invoke()
        }
        // The copy button takes the negative slot, and pressing it also closes the dialog. If the
        // clipboard service is missing, nothing is copied and no toast appears.
        if (showCopyButton) setNegativeButton(R.string.copyButtonLabel) { _, _ ->
            (this@displayAlert.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.let {
                // "Text" is only the clip's label. The clipboard content is the full message.
                it.setPrimaryClip(ClipData.newPlainText("Text", message))
                this@displayAlert.showToastResource(R.string.messageCopiedToast)
            }
        }
        create()
    }
    // The message view is looked up after show(), when the dialog layout is in place.
    alertDialog.show()
    // If no TextView is found, the message keeps its normal font.
    if (monospaceMessage) alertDialog.findViewById<View>(android.R.id.message)
        ?.let {
            if (it is TextView) {
            it.typeface = Typeface.MONOSPACE
            // textSize is in pixels, so the size is set back in pixels too. A 32px message becomes
            // 16px.
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.textSize * 0.5f)
        }
    }
}

/**
 * Shortcut for displaying a [Toast] from a string resource.
 * @param messageRes Message string resource identifier.
 * @param isLong Whether to show the toast for a long duration.
 */
fun Context.showToastResource(
    @StringRes messageRes: Int, isLong: Boolean = false
) = showToastMessage(getString(messageRes), isLong)

fun Context.showToastMessage(
    message: String?, isLong: Boolean
) {
    Toast.makeText(
        this,
        message ?: "?",
        if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
    ).show()
}

/**
 * A null resource id returns null without a color lookup.
 */
@ColorInt
fun Context.getColorOrNull(@ColorRes colorResId: Int?) =
    colorResId?.let { ContextCompat.getColor(this, it) }

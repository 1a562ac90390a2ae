/*
 * Shows an alert dialog with a single text field and passes the entered text back when the user
 * confirms. newInstance stores the title, message, button labels and password flag in the fragment
 * arguments, and onCreateDialog reads them back to build the dialog, so the setup is rebuilt when
 * the fragment is recreated. The text field is kept in a field that onCreateDialog assigns before
 * onStart focuses it. Confirming, either by the positive button or by the keyboard's done action,
 * reports the text to the target fragment or, failing that, the host activity. This happens only
 * when that object implements TextConfirmListener; otherwise nothing is delivered.
 */
package ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.gartaro.arcolis.R

class EnterTextDialogFragment : DialogFragment() {
    val dialogTag = "EnterTextDialogFragment"

    interface TextConfirmListener {
        fun onTextConfirm(text: String)
    }
    private lateinit var editText: EditText

    companion object {

        fun newInstance(@StringRes titleResId: Int, @StringRes messageResId: Int, @StringRes enterResId: Int, @StringRes cancelResId: Int, isPassword: Boolean = false): EnterTextDialogFragment {
            val enterTextDialogFragment = EnterTextDialogFragment()

            val args = Bundle()
            args.putInt("title_resource_id", titleResId)
            args.putInt("message_resource_id", messageResId)
            args.putInt("enter_resource_id", enterResId)
            args.putInt("cancel_resource_id", cancelResId)
            args.putBoolean("is_password", isPassword)

            enterTextDialogFragment.arguments = args
            return enterTextDialogFragment
        }

    }

    override fun onStart() {
        super.onStart()
        // Relies on onCreateDialog having run first, which assigned the lateinit field.
        editText.requestFocus()
    }

    // the listener is the target fragment if there is one, else the host
    private fun onConfirmClicked(di: android.content.DialogInterface, i: Int) {
        val listener = targetFragment ?: activity
        if (listener is TextConfirmListener) {
            listener.onTextConfirm(editText.text.toString())
        }
    }

    /**
     * The negative button still closes the dialog, since AlertDialog dismisses after running a
     * button handler.
     */
    private fun onCancelClicked(di: android.content.DialogInterface, i: Int) {
    }

    private fun onEditorAction(dialog: Dialog, view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Done on the keyboard is routed through the positive button, so it follows the same
        // confirm path and dismisses the dialog.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            return true
        }
        return false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = arguments
        // Missing arguments fall back to resource id 0.
        @StringRes val titleResId = arguments?.getInt("title_resource_id") ?: 0
        @StringRes val messageResId = arguments?.getInt("message_resource_id") ?: 0
        @StringRes val enterResId = arguments?.getInt("enter_resource_id") ?: 0
        @StringRes val cancelResId = arguments?.getInt("cancel_resource_id") ?: 0

        val isPassword = arguments?.getBoolean("is_password", false) ?: false

        val context = context
        val inflater = LayoutInflater.from(context)
        @SuppressLint("InflateParams") val view = inflater.inflate(R.layout.dialog_enter_text, null)

        val editText = view.findViewById<EditText>(R.id.edit_text)!!
        if (isPassword) {
            // text input with password variation
            editText.inputType = 129
        }
        this.editText = editText

        val dialog: Dialog
        // The dialog is built only when a context is available; otherwise the base DialogFragment
        // dialog is used.
        dialog = if (context != null) {
            AlertDialog.Builder(context)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setView(view)
                .setPositiveButton(enterResId) { dialog, which -> onConfirmClicked(dialog, which) }
                .setNegativeButton(cancelResId) { dialog, which -> onCancelClicked(dialog, which) }
                .create()
        } else {
            super.onCreateDialog(savedInstanceState)
        }

        // Set after the dialog exists because the handler needs the dialog to reach its positive
        // button.
        editText.setOnEditorActionListener { view, actionId, event -> onEditorAction(dialog, view, actionId, event) }

        return dialog
    }

}

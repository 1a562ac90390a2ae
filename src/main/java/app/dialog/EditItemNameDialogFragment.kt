/*
 * Shows an alert dialog with a single-line text field prefilled with a previous name, and hands
 * the accepted name to a callback. newInstance packs the name, the title and message resource ids,
 * and the callback into the fragment's arguments. onCreateDialog reads them back, builds the field
 * and the buttons, and wires the keyboard's Done action to the positive button. Keyboard Done and
 * the Accept button therefore share one path.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.gartaro.arcolis.R
import java.io.Serializable

class EditItemNameDialogFragment : DialogFragment() {

    companion object {

        fun newInstance(previousName: String?, dialogTitle: Int, dialogMessage: Int, onEditFunction: (String) -> Unit): EditItemNameDialogFragment {

            return EditItemNameDialogFragment().apply {

                arguments = Bundle().apply {

                    putString("previous_zone_name", previousName)
                    putInt("dialog_title_key", dialogTitle)
                    putInt("dialog_message_key", dialogMessage)
                    // The callback is cast to Serializable so it fits in the Bundle, and it is
                    // cast back to a function when the dialog is built.
                    putSerializable("zone_name_lambda_key", onEditFunction as Serializable)
                }
            }
        }
    }

    val dialogTag =

        "EditItemNameDialogFragment"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val fragmentContext = context

        // If the fragment has no context, the default dialog is returned and nameEditText stays
        // uninitialised.
        return if (fragmentContext != null) {

            val previousName = arguments?.getString("previous_zone_name")

            // The safe call gives null when no arguments are set, and the builder then receives 0.
            val dialogTitle = arguments?.getInt("dialog_title_key")

            val dialogMessage = arguments?.getInt("dialog_message_key")

            val layoutParams = LinearLayout.LayoutParams(
                    MATCH_PARENT,
                    MATCH_PARENT
                )

            // The same resource margin is applied at both the start and the end.
            layoutParams.marginStart = fragmentContext.resources.getDimensionPixelOffset(R.dimen.edit_name_dialog_margin)

            layoutParams.marginEnd = fragmentContext.resources.getDimensionPixelOffset(R.dimen.edit_name_dialog_margin)

            val linearLayout = LinearLayout(fragmentContext).apply { orientation = LinearLayout.VERTICAL }

            nameEditText = EditText(fragmentContext).apply {

                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

                setText(previousName)

                // Puts the cursor after the prefilled text, for example at 5 for "Kitch", or at 0
                // when there is no previous name.
                setSelection(previousName?.length ?: 0)

                setSingleLine()

                setLayoutParams(layoutParams)

                // Done clicks the positive button and returns true to consume the action; any
                // other action returns false so default handling continues.
                setOnEditorActionListener(TextView.OnEditorActionListener { textView, actionId, keyEvent ->

                    if (actionId == EditorInfo.IME_ACTION_DONE) {

                        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

                        true

                    } else {

                        false
                    }
                })

                linearLayout.addView(this)
            }

            @Suppress("UNCHECKED_CAST")
            val onEditFunction = arguments?.getSerializable("zone_name_lambda_key") as (String) -> Unit

            val dialogBuilder = AlertDialog.Builder(fragmentContext)
                .setTitle(dialogTitle ?: 0)
                .setMessage(dialogMessage ?: 0)
                .setView(linearLayout)
                .setPositiveButton(R.string.standard_dialog_accept) { _, _ ->

                    val name = if (nameEditText.text.isNotBlank()) {

                        // Only text with a non-whitespace character is used; empty or all-space
                        // input falls through to the previous name.
                        nameEditText.text.toString()

                    } else {

                        previousName!!
                    }

                    onEditFunction(name)
                }
                .setNegativeButton(R.string.standard_dialog_cancel) { _, _ -> }

            dialogBuilder.create()

        } else {

            super.onCreateDialog(savedInstanceState)
        }
    }

    /**
     * Assigned in onCreateDialog and read later by the positive-button listener.
     */
    private lateinit var nameEditText: EditText
}

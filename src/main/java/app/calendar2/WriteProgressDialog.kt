/*
 * Shows write progress as a dialog fragment, with a title, zone colour dots, a progress spinner
 * and a message. newInstance stores the title in the arguments, and onCreateView reads it back and
 * keeps the views. setProgress and setZoneColours do nothing until onCreateView has run, and
 * nothing is stored for later.
 */
package app.calendar2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.project.ZoneColour
import com.gartaro.arcolis.R
import com.gartaro.arcolis.widget.IconProgressSpinner
import com.gartaro.arcolis.widget.ZoneDotsView

class WriteProgressDialog : DialogFragment() {
    /**
     * These view references stay null until onCreateView, which is why every setter uses safe
     * calls.
     */
    private var zoneDotsView: ZoneDotsView? = null
    private var progressSpinner: IconProgressSpinner? = null
    private var messageText: TextView? = null

    fun setProgress(proportion: Float, message: String) {
        progressSpinner?.setProportion(proportion)
        messageText?.text = message
    }

    fun setZoneColours(zoneColours: Collection<ZoneColour>) {
        zoneDotsView?.setZoneColours(zoneColours)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.write_show_progress_dialog, container, false)
        val projectNameText = view.findViewById<TextView>(R.id.project_name_text_view)
        // The title is null when the dialog is not created through newInstance.
        projectNameText?.text = arguments?.getString(TITLE_ARG)
        zoneDotsView = view.findViewById(R.id.zone_dots_view)
        progressSpinner = view.findViewById(R.id.icon_progress_spinner)
        messageText = view.findViewById(R.id.message_text_view)
        return view
    }

    companion object {

        /**
         * Creates a non-cancelable dialog that shows the given title.
         */
        fun newInstance(title: String): WriteProgressDialog {
            val args = Bundle()
            args.putString(TITLE_ARG, title)
            val dialog = WriteProgressDialog()
            // Back presses and outside taps cannot dismiss the dialog; it has to be closed from
            // code.
            dialog.isCancelable = false
            dialog.arguments = args
            return dialog
        }

        private const val TITLE_ARG = "title"
    }
}

package app.listener

import android.view.View

/**
 * A click listener that runs an action which does not need the clicked view.
 */
class ClickActionListener(private val action: () -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        action()
    }
}

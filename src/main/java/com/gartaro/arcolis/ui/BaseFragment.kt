/*
 * Gives each screen fragment a presenter that follows the fragment's lifecycle, plus shared
 * helpers for toolbars, toasts, the keyboard and error alerts. onCreate builds the presenter
 * through the subclass, and each later lifecycle callback forwards to it. onAttach records the
 * host when it is an AArcolisActivity, so navigation calls can reach it. Alerts log through
 * TagLogger with the subclass's tag and then show a dialog.
 */
package com.gartaro.arcolis.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.calendar.TagLogger
import com.gartaro.arcolis.R
import navigation.Screen

abstract class BaseFragment<V : AlertDisplay, P : AArcolisPresenter<*>> : Fragment(), AlertDisplay {

    /**
     * Throws instead of returning null when the fragment has no context, so callers never need a
     * null check.
     */
    override fun getContext(): Context = super.getContext()!!

    /**
     * Set in onCreate, so any use before then throws UninitializedPropertyAccessException.
     */
    protected lateinit var presenter: P

    abstract fun getLogTag(): String

    abstract fun createPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before create2() and before onStart, which both use the new instance.
        presenter = createPresenter()
        presenter.create2()
    }

    override fun onStart() {
        super.onStart()
        presenter.start()
    }

    /**
     * Stays null when the host is not an AArcolisActivity, and then displayScreen and
     * setNavigationItemChecked do nothing.
     */
    private var activity: AArcolisActivity? = null

    protected val arcolisActivity: AArcolisActivity?
        get() = activity

    open fun onScreenChanged(screen: Screen) {
    }

    open fun createContentView(context: Context, container: ViewGroup): View {
        // The default is an empty plain View, so subclasses with real content override this.
        return View(context)
    }

    fun createToolbarContentFromResource(
        context: Context,
        container: ViewGroup,
        titleResId: Int,
        scrollEnabled: Boolean
    ): View {
        // Resolves the string here and then delegates, so both paths share one inflation routine.
        val title = context.getString(titleResId)

        return getDefaultToolbarContent(
            context,
            container,
            title,
            scrollEnabled
        )
    }

    fun getDefaultToolbarContent(
        context: Context,
        container: ViewGroup,
        title: String? = null,
        scrollEnabled: Boolean = false
    ): View {
        // attachToRoot is false, so container only supplies layout params, and the caller must add
        // the returned view.
        val view = LayoutInflater
            .from(context)
            .inflate(
                R.layout.toolbar_default,
                container,
                false
            )
        // Looked up as nullable, so a layout without this id still returns its view.
        val toolbarTitleView = view.findViewById<TextView?>(R.id.title_text_view)
        if (toolbarTitleView != null) {
            if (scrollEnabled) {
                // With scrolling on, the title shifts horizontally by the dimension's pixel size.
                toolbarTitleView.translationX =
                    context.resources.getDimensionPixelSize(R.dimen.default_toolbar_title_translation)
                        .toFloat()
            }
            // A null title keeps whatever text the layout defines.
            if (title != null) {
                toolbarTitleView.text = title
            }
        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AArcolisActivity) {
            activity = context
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.resume()
    }

    override fun onStop() {
        super.onStop()
        presenter.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }

    fun showToastFromResource(resId: Int) {
        val message = getString(resId)
        showToast(message)
    }

    fun showToast(message: String) {
        Toast.makeText(
            getContext(),
            message,
            Toast.LENGTH_SHORT
        ).show()
    }

    fun displayScreen(
        screen: Screen,
        arguments: Bundle? = null
    ) {
        activity?.displayScreen(screen, arguments)
    }

    fun hideKeyboard() {
        // The safe cast lets the method skip silently if the service is unavailable.
        val imm =
            getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as? InputMethodManager
        imm?.let {
            getActivity()?.currentFocus?.let { view ->
                val token: IBinder? = view.windowToken
                // A focused view without a window token has nothing to hide from; flags 0 requests
                // no special hide behaviour.
                if (token != null) {
                    imm.hideSoftInputFromWindow(
                        token,
                        0
                    )
                }
            }
        }
    }

    fun setNavigationItemChecked(menuItemId: Int) {
        activity?.setNavigationMenuItemChecked(menuItemId)
    }

    override fun displayAlertFromResource(titleResId: Int?, messageResId: Int, e: Throwable?) {
        val messageText = getContext().getString(messageResId)
        // With a cause, the message becomes, for example, "Save failed" plus e.message "disk
        // full", giving "Save failed:\ndisk full". A null e.message is concatenated as "null".
        val fullMessageText = if (e != null) {
            TagLogger.errorWithCause(getLogTag(), messageText, e)
            messageText + ":\n" + e.message
        } else {
            TagLogger.error(getLogTag(), messageText)
            messageText
        }

        val builder = AlertDialog.Builder(getContext())
        if (titleResId != null) {
            builder.setTitle(titleResId)
        }
        builder.setMessage(fullMessageText)
        // The OK button only dismisses the dialog.
        builder.setPositiveButton(
            R.string.OK,
            DialogInterface.OnClickListener { _, _ ->
                // Do nothing.
            })
        builder.show()
    }

    /**
     * Same flow as displayAlertFromResource, but it takes the message text directly and skips the
     * resource lookup.
     */
    override fun displayAlertFromString(titleResId: Int?, messageString: String, e: Throwable?) {
        val fullMessageText = if (e != null) {
            TagLogger.errorWithCause(getLogTag(), messageString, e)
            messageString + ":\n" + e.message
        } else {
            TagLogger.error(getLogTag(), messageString)
            messageString
        }

        val builder = AlertDialog.Builder(getContext())
        if (titleResId != null) {
            builder.setTitle(titleResId)
        }
        builder.setMessage(fullMessageText)
        builder.setPositiveButton(
            R.string.OK,
            DialogInterface.OnClickListener { _, _ ->
                // Do nothing.
            })
        builder.show()
    }
}

package com.gartaro.arcolis.ui.projectscreen

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.gartaro.arcolis.R
import com.gartaro.mobileappkit.cloud.model.User

/**
 * A FrameLayout popup window that displays account information.
 */
class CloudAccountPopup : FrameLayout {

    /**
     * These stay null when the context-only constructor is used, so every access goes through a
     * safe call.
     */
    var userNameTextView: TextView? = null
    var emailTextView: TextView? = null
    var popupFrame: View? = null
    var onDisconnectButtonClicked: (() -> Unit)? = null

    /**
     * Initializes the layout components of this custom view popup.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initViews(context, attrs, defStyleAttr, defStyleRes)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context, attrs, defStyleAttr, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(context, attrs, 0, 0)
    }

    // Created from code only: the layout is not inflated
    constructor(context: Context) : super(context)

    /**
     * Initializes the core layout of the popup and its internal components.
     */
    private fun initViews(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        // Attaching to this view makes the inflated views its children, and findViewById then
        // searches this popup.
        LayoutInflater.from(context).inflate(R.layout.frame_login_popup, this, true).apply {
            findViewById<View>(R.id.button_disconnect)!!.setOnClickListener { handleDisconnectClick(it) }
            userNameTextView = findViewById(R.id.textview_user_name)
            emailTextView = findViewById(R.id.textview_email)
            popupFrame = findViewById(R.id.frame_popup)
        }
    }

    private fun handleDisconnectClick(it: View) {
        onDisconnectButtonClicked?.invoke()
        // The callback runs first. Only the content frame is hidden; the popup view itself stays
        // visible.
        setVisibility(false)
    }

    /**
     * Displays user information in the popup.
     */
    fun setUserInfo(user: User?) {
        // displayName wins when not blank. Otherwise first and last name are joined by a space,
        // and a missing part becomes empty, so first "A" and last null give "A ".
        val name = user?.let {
            when {
                !it.displayName.isNullOrBlank() -> it.displayName!!
                !it.firstName.isNullOrBlank() || !it.lastName.isNullOrBlank() -> "${it.firstName ?: ""} ${it.lastName ?: ""}"
                else -> ""
            }
        } ?: ""

        userNameTextView?.text = name

        // A null user or null email clears the field to an empty string.
        val email = user?.email ?: ""
        emailTextView?.text = email
    }

    /**
     * Toggles the visibility of the popup content frame.
     */
    fun setVisibility(show: Boolean) {
        // GONE rather than INVISIBLE, so the hidden frame takes no layout space.
        popupFrame?.visibility = if (show) View.VISIBLE else View.GONE
    }

    companion object
}

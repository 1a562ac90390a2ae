/*
 * Main activity that hosts one fragment screen at a time and shows the device list with its scan
 * and connection states. Lifecycle callbacks forward to the MainPresenter, which calls back into
 * the public display and setDevices methods to update the views. displayScreen swaps the content
 * fragment, records currentScreen and resets uiContextStack. onBack then walks back through the
 * drawer, that stack and finally the device finder screen. The storage permission check and the
 * password dialog both end by handing results back to the presenter.
 */
package com.gartaro.arcolis.ui.mainactivity

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.AArcolisActivity
import com.gartaro.arcolis.ui.BaseFragment
import com.gartaro.arcolis.ui.NavigationStack
import app.extensions.showRightCentered
import ui.EnterTextDialogFragment
import app.device.DeviceInfo
import navigation.Screen
import navigation.getScreen
import navigation.putScreen
import app.devices.DeviceAdapter
import app.devices.MainPresenter
import app.logging.ArcolisLogger

/**
 * Also acts as the listener for the password dialog, so confirmed text comes back through
 * onTextConfirm.
 */
class MainActivity : AArcolisActivity(), EnterTextDialogFragment.TextConfirmListener {
    companion object {
        const val LOG_TAG = "MainActivity"

        const val DEBUG_LIFECYCLE = false

        /**
         * Request code checked in onRequestPermissionsResult to pick out the storage permission
         * reply.
         */
        const val REQUEST_WRITE_PERMISSION = 43

        /**
         * Bundle key written in onSaveInstanceState and read back in onCreate.
         */
        const val BUNDLE_KEY_CURRENT_SCREEN = "CurrentScreen"
    }

    /**
     * Set in onCreate from a resource boolean, so its value follows the resource qualifiers of the
     * device configuration.
     */
    var isTablet = false
    lateinit var presenter: MainPresenter

    /**
     * Null until displayScreen runs or a saved state restores it; while null, onBack does not fall
     * back to the device finder.
     */
    private var currentScreen: Screen? = null
    private var deviceAdapter: DeviceAdapter? = null
    /**
     * Consulted first on back press; if it returns true, the press is consumed and no other
     * handling runs.
     */
    private var backPressHandler: (() -> Boolean)? = null

    /**
     * Holds the device waiting for a password between showing the dialog and the user confirming
     * or cancelling.
     */
    private var pendingPasswordDeviceUID: String? = null

    private var progressBar: ProgressBar? = null
    private var devicesList: RecyclerView? = null

    private var navigationView: NavigationView? = null
    private var tipsActionView: View? = null
    private var tipsImageView: ImageView? = null
    private var tipsTextView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        isTablet = resources.getBoolean(R.bool.is_tablet)

        // Set up the root Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The !! throws at startup if the layout lacks toolbar_frame.
        val toolbarFrame = findViewById<FrameLayout>(R.id.toolbar_frame)!!
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout).also {
            it?.setStatusBarBackgroundColor(Color.WHITE)
        }
        setSupportActionBar(toolbar)

        setToolbarViews(toolbar, toolbarFrame, drawerLayout)
        // The listener reads presenter only when the drawer state changes, which is after
        // presenter is assigned below.
        addDrawerOpenListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) {
                presenter.hideAllPopUps()
            }
        })

        progressBar = findViewById(R.id.progress_bar_refreshing)
        devicesList = findViewById(R.id.recyclerview_xhl_devices)

        navigationView = findViewById(R.id.navigation_view)
        tipsActionView = findViewById(R.id.layout_tips_action)
        tipsImageView = findViewById(R.id.imageview_tips)
        tipsTextView = findViewById(R.id.textview_tips)

        // Created before checkStoragePermission, because that check may call
        // presenter.createSslProfile at once.
        presenter = MainPresenter(this).also(MainPresenter::create2)

        // On re-creation the fragment manager restores the content fragment itself, so only
        // currentScreen is read back and displayScreen is not called again.
        if (savedInstanceState != null) {
            currentScreen = savedInstanceState.getScreen(BUNDLE_KEY_CURRENT_SCREEN)
        } else {
            displayScreen(Screen.DeviceFinder)
        }

        checkStoragePermission()
    }

    override fun onStart() {
        super.onStart()

        presenter.start()
    }

    override fun onStop() {
        super.onStop()

        presenter.stop()
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.destroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // currentScreen may be null here if no screen has been shown yet.
        outState.putScreen(BUNDLE_KEY_CURRENT_SCREEN, currentScreen)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Returning true shows the menu even though nothing is added to it.
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_WRITE_PERMISSION) {
            // Only one permission is requested, so index 0 is its result; an empty array or a
            // denial leaves createSslProfile uncalled.
            if (grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                presenter.createSslProfile()
            }
        }
    }

    override fun displayScreen(screen: Screen, args: Bundle?) {
        val fragment = screen.fragment
        // Existing fragment arguments are kept when args is null.
        if (args != null) {
            fragment.arguments = args
        }

        replaceContent(fragment)

        currentScreen = screen

        val navigationType = if (screen.hasMenu) {
            NavigationStack.NavigationType.MENU
        } else {
            NavigationStack.NavigationType.NONE
        }

        // The navigation type is MENU only for screens with hasMenu; otherwise it is NONE.
        uiContextStack.reset(
                navigationType = navigationType,
                viewFactory = { context, parent -> fragment.createContentView(context, parent) })

        updateNavigation()

        // If we have a support action bar set it up
        if (supportActionBar != null) {
            // The listener is replaced on every displayScreen call and captures the newly shown
            // fragment, so menu picks go to the current screen; items that fromMenuItem cannot map
            // are ignored.
            navigationView?.setNavigationItemSelectedListener { item ->
                presenter.closeCurrentTips()

                val screenResId = Screen.fromMenuItem(item)
                screenResId?.let { fragment.onScreenChanged(it) }

                drawerLayout?.closeDrawers()

                // Returning false leaves the item unselected
                false
            }
        }
    }

    override fun onBackPressed() {
        backPressHandler?.let {
            if (it.invoke()) {
                return
            }
        }

        // If onBack reports nothing handled, the default back behaviour runs.
        if (!onBack()) {
            super.onBackPressed()
        }
    }

    /**
     * Checks are made in order. An open drawer is closed first. Otherwise the context stack pops a
     * level. Otherwise, if the screen allows going back, the device finder is shown. If none
     * applies, false is returned.
     */
    override fun onBack(): Boolean {
        val handled = if (drawerLayout?.isDrawerOpen(Gravity.START) == true) {
            drawerLayout?.closeDrawer(Gravity.START)
            true
        } else if (uiContextStack.handleBack()) {
            updateNavigation()
            true
        } else {
            currentScreen?.let { currentScreen ->
                if (currentScreen.canGoBack) {
                    displayScreen(Screen.DeviceFinder)
                    true
                } else {
                    false
                }
            } ?: false
        }
        return handled
    }

    override fun hideAllPopups() {
    }

    fun setKeepScreenOn(enabled: Boolean) {
        window.apply { if (enabled) addFlags(FLAG_KEEP_SCREEN_ON) else clearFlags(FLAG_KEEP_SCREEN_ON) }
    }

    fun displayDeviceScanning(enabled: Boolean) {
        progressBar?.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun setDevices(devices: Collection<DeviceInfo>) {
        ArcolisLogger.log("${Thread.currentThread()} : setDevices( devices = (#${devices.size}) )")

        // A device list arriving means the scan has produced results, so the progress bar is
        // hidden.
        displayDeviceScanning(false)

        // A new adapter is built on every call rather than updating the old one; the connection
        // state methods below act on whichever adapter was set last.
        deviceAdapter = DeviceAdapter(devices, onDeviceSelectedFunction = { device ->
            presenter.selectDevice(device.uid)
        }, onDisplayDeviceInfoView = { view, device ->
            showDeviceInfoPopup(view, device)
        })

        devicesList?.let {
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.VERTICAL, false)
            it.adapter = deviceAdapter
        }
    }

    private fun showDeviceInfoPopup(view: View, device: DeviceInfo) {
        val devicePopupLayout = LayoutInflater.from(this).inflate(R.layout.popup_device_info, null).apply {
            findViewById<TextView>(R.id.name_text_view)?.text = device.serial
            findViewById<TextView>(R.id.type_text_view)?.text = device.name
            findViewById<TextView>(R.id.product_name_text_view)?.text = device.status
            findViewById<TextView>(R.id.serial_number_text_view)?.text = device.version
            findViewById<TextView>(R.id.connection_info_text_view)?.text = device.displayName(this@MainActivity)
        }

        val popupWidth = resources.getDimensionPixelSize(R.dimen.device_info_popup_width)
        val popupHeight = resources.getDimensionPixelSize(R.dimen.device_info_popup_height)

        val popupWindow = PopupWindow(devicePopupLayout, popupWidth, popupHeight)
        // Focusable with outside touch enabled makes a touch outside the window dismiss it; the
        // transparent drawable leaves the inflated layout's own look visible.
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.showRightCentered(this, view, width = popupWidth, height = popupHeight)
    }

    fun setNavigationBarBottomViews(appVersionString: String, hardwareLibraryString: String) {
        // Wires the refresh and tips click handlers along with the version texts, so taps on those
        // areas do nothing until this has run.
        findViewById<View>(R.id.layout_refresh_xhl_devices)
                ?.setOnClickListener(this::onRefreshClicked)
        findViewById<TextView>(R.id.app_version_text_view)?.text = appVersionString
        findViewById<TextView>(R.id.hardware_library_text_view)?.text = hardwareLibraryString
        findViewById<View>(R.id.layout_tips_action)
                ?.setOnClickListener(this::onTipsActionClicked)
    }

    fun displayDeviceConnecting(deviceUID: String) {
        ArcolisLogger.log("${Thread.currentThread()} : displayDeviceConnecting( $deviceUID )")

        // No-op if setDevices has not yet created an adapter; the same holds for the other state
        // methods below.
        deviceAdapter?.setConnectingDevice(deviceUID)
    }

    fun displayDeviceConnected(deviceUID: String) {
        ArcolisLogger.log("${Thread.currentThread()} : displayDeviceConnected( $deviceUID )")

        deviceAdapter?.setConnectedDevice(deviceUID)
    }

    fun displayDeviceDisconnecting(deviceUID: String) {
        ArcolisLogger.log("${Thread.currentThread()} : displayDeviceDisconnecting( $deviceUID )")

        deviceAdapter?.setDisconnectingDevice(deviceUID)
    }

    fun displayDeviceDisconnected(deviceUID: String?) {
        ArcolisLogger.log("${Thread.currentThread()} : displayDeviceDisconnected( deviceUID = $deviceUID )")

        // deviceUID may be null and is passed to the adapter unchanged.
        deviceAdapter?.removeDevice(deviceUID)
    }

    fun displayDevicePasswordDialog(deviceUID: String) {
        // A second call before confirmation overwrites the pending device, so the password goes to
        // the most recent one.
        pendingPasswordDeviceUID = deviceUID

        EnterTextDialogFragment.newInstance(
                R.string.enter_password_dialog_title,
                R.string.enter_password_dialog_message,
                R.string.enter_password_dialog_enter,
                R.string.enter_password_dialog_cancel,
                true).apply {
            show(supportFragmentManager, dialogTag)
        }
    }

    override fun onTextConfirm(text: String) {
        pendingPasswordDeviceUID?.let {
            // Cleared before connecting, so a repeated confirmation with no new dialog is ignored.
            pendingPasswordDeviceUID = null

            presenter.connectDevice(it, text)
        }
    }

    /**
     * Dropping the pending device means a later stray confirmation will not connect anything.
     */
    fun onTextCancel() {
        pendingPasswordDeviceUID = null
    }

    private fun checkStoragePermission() {
        // Below API 23 the permission is granted at install time, so the code falls through to
        // createSslProfile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions exist from API 23 (Marshmallow) on

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission yet so request it;
                // the presenter is told in onRequestPermissionsResult

                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_WRITE_PERMISSION)

                // Skips createSslProfile here; it runs only if the permission reply grants access.
                return
            }
        }

        // We already have permission so tell the presenter to move forward
        presenter.createSslProfile()
    }

    private fun replaceContent(fragment: BaseFragment<*, *>) {
        supportFragmentManager.beginTransaction().apply {
            // The fragment's log tag becomes its tag in the fragment manager, so it can later be
            // looked up by that tag.
            replace(R.id.content_frame, fragment, fragment.getLogTag())

            // commit() schedules the transaction rather than running it at once, so the new
            // fragment's view exists only after the pending transactions run.
            commit()
        }
    }

    /**
     * Selected shows the highlight background with white icon and text; unselected restores a
     * white background, grey icon and black text.
     */
    private fun updateTipsSelection(selected: Boolean) {
        if (selected) {
            tipsActionView?.setBackgroundColor(ContextCompat.getColor(this, R.color.navigation_item_selected_background))
            tipsImageView?.setColorFilter(Color.WHITE)
            tipsTextView?.setTextColor(Color.WHITE)
        } else {
            tipsActionView?.setBackgroundColor(Color.WHITE)
            tipsImageView?.setColorFilter(ContextCompat.getColor(this, R.color.mid_grey_mid))
            tipsTextView?.setTextColor(Color.BLACK)
        }
    }

    private fun onRefreshClicked(view: View) {
        presenter.refreshScan()
    }

    private fun onTipsActionClicked(view: View) {
        // The presenter receives the new state before the view flag flips. For example, an
        // unselected view sends setTipsVisible(true), becomes selected and is then highlighted.
        presenter.setTipsVisible(!view.isSelected)
        view.isSelected = !view.isSelected

        updateTipsSelection(view.isSelected)
    }
}

/*
 * Ties the main screen's lifecycle to a device provider and turns provider callbacks into calls on
 * the activity. onCreated registers this presenter as the provider's listener and starts it, and
 * onDestroyed stops it. Scanning needs both the started state and the hardware-initialised flag,
 * and is tried from onStarted and refreshScan. onStopped saves the connected device's UID as a
 * preference, and the next onScanStopped reconnects to it and deletes it. Hardware errors branch
 * into a password prompt, a forced disconnect on old firmware, or a plain message.
 */
package app.devices

import evsalio.EffectEditorState.EventType
import evsalio.EffectEditorState.TipAction
import app.calendar.EventTimer
import app.calendar.TagLogger
import app.device.DeviceInfo
import app.device.DeviceListener
import app.device.HardwareErrorCode
import app.logging.ArcolisLogger
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.AArcolisPresenter
import com.gartaro.arcolis.ui.mainactivity.MainActivity

class MainPresenter( activity : MainActivity )
    :
    AArcolisPresenter<MainActivity>( activity ),
    DeviceListener
{
    companion object
    {
        // Preference key that carries the connected device's UID from onStopped to the next
        // finished scan.
        private const val PREFERENCE_RECONNECT_DEVICE_UID = "reconnect_device_uid"
    }

    //region Properties
    private var hardwareInitialised = false
    // Casts the base class's view again on each access.
    private val mainActivity : MainActivity
        get() = view as MainActivity
    //endregion

    //region Init
    init
    {
        // Set in the constructor, so cloud errors are shown as alerts from the start, with the
        // throwable passed along.
        cloudService.errorListener = { _, throwable ->
            activity.displayAlertFromResource(
                R.string.cloud_error_title,
                R.string.cloud_error_message,
                throwable )
        }
    }
    //endregion

    //region Class or private methods
    private fun startScanIfReady()
    {
        // onHardwareInitialised only sets the flag and does not start a scan itself; a scan needs
        // onStarted or refreshScan to run after it.
        if (isStarted && hardwareInitialised)
        {
            startDeviceScan()
        }
    }

    private fun startDeviceScan()
    {
        ArcolisLogger.log( "${Thread.currentThread()} : startDeviceScan()" )

        mainActivity.displayDeviceScanning( true )

        resourceProvider.startScan()
    }
    //endregion

    //region Public methods: MVP
    fun connectDevice(
        deviceUID: String,
        password  : String? = null )
    {
        // The password is only supplied after an INVALID_PASSWORD error has led to the password
        // dialog.
        resourceProvider.connectDevice(
            deviceUID,
            password )
    }

    // Tapping a device connects it, or disconnects it when it is the connected one
    fun selectDevice( deviceUID : String )
    {
        resourceProvider.connectDevice( deviceUID )
    }

    fun createSslProfile()
    {
        // Only failure is handled; a success needs no feedback.
        runSingle(
            { sessionStore.refreshProfiles() },
            { },
            {
                mainActivity.displayAlertFromResource(
                    R.string.error_title_ssl_profile_creation,
                    R.string.error_message_ssl_profile_creation,
                    it )
            } )
    }

    fun hideAllPopUps()
    {
        eventBus.postEvent( EventType.HIDE_ALL_POP_UPS )
    }

    fun refreshScan()
    {
        startScanIfReady()
    }

    fun closeCurrentTips()
    {
        eventBus.postTipAction(TipAction.CLOSE_CURRENT_TIPS )
    }

    fun setTipsVisible( visible : Boolean )
    {
        eventBus.postTipAction(
            if( visible )
                TipAction.SHOW_ALL_UNSELECTED_TIPS
            else
                TipAction.HIDE_ALL_TIPS )
    }
    //endregion

    //region DeviceListener overrides
    override fun onDeviceConnecting(deviceUID: String )
    {
        ArcolisLogger.log( "${Thread.currentThread()} : onDeviceConnecting( $deviceUID )" )

        mainActivity.displayDeviceConnecting( deviceUID )
    }

    override fun onDevicesFound(devices: Collection<DeviceInfo>)
    {
        mainActivity.setDevices( devices )
    }

    override fun onScanStarted()
    {
        mainActivity.displayDeviceScanning( true )
    }

    override fun onScanStopped()
    {
        mainActivity.displayDeviceScanning( false )

        // This runs only when a UID was saved. The key is removed after the reconnect request, so
        // later scans do not reconnect again.
        licenseManager.getString( PREFERENCE_RECONNECT_DEVICE_UID )?.let {
            resourceProvider.reconnectDevice( it )

            licenseManager.removePreference( PREFERENCE_RECONNECT_DEVICE_UID )
        }
    }

    override fun onHardwareInitialised(version: String)
    {
        ArcolisLogger.log( "onHardwareInitialised( version = $version )")

        // Cleared again in onDestroyed, so each creation must wait for a fresh initialisation
        // before it can scan.
        hardwareInitialised = true

        val title = context.getString( R.string.app_name ) + " 1.3.1"
        mainActivity.setNavigationBarBottomViews(

            title,
            version )
    }

    override fun onStarted()
    {
        super.onStarted()

        // Keep the screen on when requested
        eventBus.observeKeepScreenOn( this )
        {
            keepOn ->
            mainActivity.setKeepScreenOn( keepOn )
        }

        startScanIfReady()
    }

    override fun onCreated()
    {
        super.onCreated()

        projectRepository.initialize()

        // Times only the listener registration and the provider start.
        val timer = EventTimer( "Start managers" )

        // The listener must be set before start so that early callbacks reach this presenter.
        resourceProvider.setListener( this )

        resourceProvider.start()

        timer.stop()
    }

    override fun onDestroyed()
    {
        super.onDestroyed()

        resourceProvider.stop()

        hardwareInitialised = false
    }

    override fun onDeviceDisconnected(deviceUID: String? )
    {
        ArcolisLogger.log( "${Thread.currentThread()} : onDeviceDisconnected( $deviceUID )" )

        mainActivity.displayDeviceDisconnected( deviceUID )
    }

    override fun onStopped()
    {
        super.onStopped()

        // Whatever UID is connected now is stored for the reconnect after the next scan.
        licenseManager.putString( PREFERENCE_RECONNECT_DEVICE_UID, resourceProvider.getConnectedDeviceUid() )

        eventBus.removeObservers( this )
    }

    override fun onHardwareError(
        errorPair: Pair<HardwareErrorCode, String>,
        deviceUID   : String? )
    {
        val errorCode = errorPair.first
        val errorMesage = errorPair.second

        ArcolisLogger.log( "${Thread.currentThread()} : onHardwareError( errorPair = ( $errorCode, $errorMesage ) )" )

        when( errorCode )
        {
            HardwareErrorCode.INVALID_PASSWORD ->
            {
                // Without a UID there is no device to prompt for, so the error is dropped.
                deviceUID?.let {

                    mainActivity.displayDevicePasswordDialog( it )
                }
            }
            HardwareErrorCode.FIRMWARE_TOO_OLD ->
            {
                // The device is disconnected before the activity is told, so an unsupported
                // firmware is not left connected.
                resourceProvider.disconnect()

                mainActivity.onFirmwareTooOld("com.gartaro.arcolis")
            }
            else ->
            {
                TagLogger.error( "MainPresenter", "Hardware error: $errorCode - $errorMesage")

                displayMessage( R.string.error_title_xhl_device_connection, errorMesage )
            }
        }
    }

    override fun onDeviceConnected(deviceUID: String )
    {
        ArcolisLogger.log( "${Thread.currentThread()} : onDeviceConnected( $deviceUID )" )

        mainActivity.displayDeviceConnected( deviceUID )
        // Other screens learn about a new connection through this bus event.
        eventBus.postEvent( EventType.XHL_DEVICE_OPENED )
    }
    //endregion
}

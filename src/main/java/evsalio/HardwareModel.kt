/*
 * Tracks the app's lighting hardware by forwarding scan, connect and show-writing requests to an
 * XhlAgent and receiving its device events as its DeviceListener2. Known devices live in a map
 * keyed by unique identifier, and the selected device is tracked in activeDeviceUID. Both are read
 * and written while synchronized on this instance. Each agent callback first updates that state,
 * then posts the matching DeviceListener call on the main looper, so the view is only touched on
 * the UI thread. Callbacks that arrive while no listener is set are dropped, not queued.
 */
package evsalio

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.calendar.ProgressMessenger
import app.device.DeviceInfo
import app.device.DeviceListener
import app.device.DeviceListener2
import app.device.DeviceType
import app.device.HardwareErrorCode
import app.device.XhlAgent
import app.logging.ArcolisLogger
import app.project.Fixture
import app.project.ShowZoneList
import app.support.Logger
import cache.ProjectCache
import colour.Color2
import com.gartaro.arcolis.R
import dmx.address.DmxPatch
import java.util.Calendar

class HardwareModel(applicationContext: Context, private val xhlAgent: XhlAgent) : DeviceListener2 {

    private val context = applicationContext

    // maps unique device identifiers to known devices
    private val devices = HashMap<String?, DeviceInfo>()

    /**
     * Set only by onDeviceSelected, and cleared by start and onDeviceDisconnected.
     */
    private var activeDeviceUID: String? = null

    private var view: DeviceListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        // The model registers during construction, so agent events can reach it before setListener
        // is called.
        xhlAgent.setUpdateListener(this)
    }

    /**
     * Connect to a device using its unique identifier.
     */
    fun reconnectDevice(deviceUID: String) {
        // Devices missing from the map, for example after startScan cleared it, are ignored. Only
        // XHL devices get a connect request, and no password is passed here.
        synchronized(this) {
            devices[deviceUID]?.let {
                when (it.hardwareType) {
                    DeviceType.XHL ->
                        xhlAgent.requestConnect2(deviceUID)
                    else -> {}
                }
            }
        }
    }

    fun startScan() {
        synchronized(this) {
            devices.clear()
        }
        // Clearing the map and posting an empty list makes the view drop stale entries before the
        // enumeration answers through onDevicesChanged.
        view?.let {
            mainHandler.post {
                it.onDevicesFound(ArrayList<DeviceInfo>())
            }
        }

        xhlAgent.requestEnumerate2()
    }

    /**
     * Disconnects the active device if it is known and returns its identifier, or null otherwise.
     */
    fun getConnectedDeviceUid(): String? {
        synchronized(this) {
            val deviceId = activeDeviceUID
            if (deviceId != null) {
                devices[deviceId]?.let {
                    when (it.hardwareType) {
                        DeviceType.XHL ->
                            xhlAgent.requestDisconnect2()
                        else -> {}
                    }
                    // The identifier is returned even when the device is not XHL and no disconnect
                    // was requested.
                    return deviceId
                }
            }
            return null
        }
    }

    fun start() {
        // Forgets any earlier selection and clears the project cache before asking the agent to
        // start up.
        activeDeviceUID = null
        ProjectCache.clear(context)
        xhlAgent.requestStartup2()
    }

    fun sendFixtureData(fixture: Fixture, colours: Array<Color2>?) {
        // A null colour array gives a count of zero.
        sendFixtureDataRange(fixture, colours, 0, colours?.size ?: 0)
    }

    fun sendFixtureDataRange(fixture: Fixture, colours: Array<Color2>?, offset: Int, count: Int) {
        // Fixtures whose patch is not a DmxPatch are skipped without notice.
        if (fixture.patch is DmxPatch) {
            xhlAgent.renderToBuffer(colours, offset, count, fixture)
        }
    }

    fun setListener(listener: DeviceListener?) {
        view = listener
    }

    fun stop() {
        xhlAgent.requestShutdown2()

        ProjectCache.flush()
    }

    fun connectDevice(deviceUID: String, password: String? = null) {
        synchronized(this) {
            // Whatever device is active is disconnected first. If deviceUID equals the previous
            // active id, no reconnect follows, so this call acts as a disconnect. Example: with
            // "A" active, connectDevice("A") only disconnects. connectDevice("B") disconnects "A",
            // then connects "B" if "B" is known and XHL.
            val oldDeviceId = activeDeviceUID
            getActiveDevice()?.let {
                when (it.hardwareType) {
                    DeviceType.XHL ->
                        xhlAgent.requestDisconnect2()
                    else -> {}
                }
            }
            if (deviceUID != oldDeviceId) {
                devices[deviceUID]?.let {
                    when (it.hardwareType) {
                        DeviceType.XHL ->
                            xhlAgent.requestConnect2(deviceUID, password)
                        else -> {}
                    }
                }
            }
        }
    }

    fun verifyShowScenes(show: ShowZoneList): List<String?> {
        return xhlAgent.checkShowLimits(show)
    }

    fun writeShow(show: ShowZoneList, progressUpdater: ProgressMessenger): Throwable? {
        return try {
            // The DMX timer stays stopped for the whole build and write. Its earlier state is
            // restored in the outer finally, whether the steps succeeded or not.
            val status = xhlAgent.stopDmxTimer()
            try {
                Logger.info(LOG_TAG, "Creating show ...")
                val nsaShow = xhlAgent.buildNsaShow(show, progressUpdater)
                val result = try {
                    progressUpdater.postResource(-1f, R.string.play_write_progress_writing_to_device)
                    Logger.info(LOG_TAG, "Writing show ...")
                    xhlAgent.writeShow(nsaShow)
                } finally {
                    progressUpdater.postResource(-1f, R.string.play_write_progress_freeing_memory)
                    Logger.info(LOG_TAG, "Deleting show ...")
                    // The built show is deleted once writeShow returns or throws.
                    xhlAgent.deleteShow2(nsaShow)
                }
                Logger.info(LOG_TAG, "Returning $result")
                result
            } finally {
                xhlAgent.setDmxTimerEnabled(status)
            }
        } catch (e: Exception) {
            Logger.error(LOG_TAG, "Error writing show", e)
            e
        }
    }

    override fun onConnectionReady() {
        view?.let {
            mainHandler.post {
                it.onScanStopped()
            }
        }
    }

    override fun onDeviceConnected(deviceUID: String) {
        view?.let {
            mainHandler.post {
                it.onDeviceConnecting(deviceUID)
            }
        }
    }

    override fun onVersion(version: String) {
        view?.let {
            mainHandler.post {
                it.onHardwareInitialised(version)
            }
        }
    }

    override fun onDeviceLost(deviceUID: String) {
        view?.let {
            mainHandler.post {
                it.onDeviceConnecting(deviceUID)
            }
        }
    }

    override fun onDeviceDisconnected(deviceUID: String?) {
        ArcolisLogger.log("onXHLDeviceDisconnected( deviceUID = $deviceUID )")
        // Example: with "A" active and a callback naming "B", "A" stays active and "B" is
        // reported. A null callback while "A" is active clears "A" and reports it. A null callback
        // with nothing active reports null.
        var actualDeviceId: String? = null
        synchronized(this) {
            if (deviceUID != null) {
                if (activeDeviceUID != null && deviceUID == activeDeviceUID) {
                    activeDeviceUID = null
                }
                actualDeviceId = deviceUID
            } else {
                if (activeDeviceUID != null) {
                    actualDeviceId = activeDeviceUID
                    activeDeviceUID = null
                }
            }
        }
        //Post the device Id
        view?.let {
            mainHandler.post {
                it.onDeviceDisconnected(actualDeviceId)
            }
        }
    }

    override fun onConnectionLost() {
        view?.let {
            mainHandler.post {
                it.onScanStarted()
            }
        }
    }

    override fun onError(xhlError: Pair<HardwareErrorCode, String>, deviceId: String?) {
        view?.let {
            mainHandler.post {
                it.onHardwareError(xhlError, deviceId)
            }
        }
    }

    override fun onDevicesChanged(xhlDevices: Collection<XhlAgent.XhlDevice>) {
        ArcolisLogger.log("onXHLDevices( xhlDevices = (#" + xhlDevices.size + ")")
        val output: Collection<DeviceInfo>
        synchronized(this) {
            // The loop iterates over a copy because entries are removed from the map inside it.
            // Non-XHL entries are kept.
            for (deviceInfo in ArrayList(devices.values)) {
                // replace every previously known XHL device with the new list
                if (deviceInfo.hardwareType == DeviceType.XHL) {
                    ArcolisLogger.log("  removing " + deviceInfo.uid)
                    devices.remove(deviceInfo.uid)
                }
            }
            for (xhlDevice in xhlDevices) {
                ArcolisLogger.log("  adding " + xhlDevice.uid)
                devices[xhlDevice.uid] = xhlDevice
            }
            // BUILD OUTPUT
            output = ArrayList(devices.values)
        }
        ArcolisLogger.log("  returning " + output.size + " device(s)")
        // output was copied under the lock, so the posted list is not changed by later map
        // updates.
        view?.let {
            mainHandler.post {
                it.onDevicesFound(output)
            }
        }
    }

    override fun onDeviceSelected(selectedDevice: String) {
        // Set under the lock because connectDevice and getConnectedDeviceUid read it while
        // synchronized.
        synchronized(this) { activeDeviceUID = selectedDevice }
        view?.let {
            mainHandler.post {
                it.onDeviceConnected(selectedDevice)
            }
        }
    }

    fun disconnect() {
        xhlAgent.disconnectAll()
    }

    fun getActiveDevice(): DeviceInfo? {
        synchronized(this) { return devices[activeDeviceUID] }
    }

    /**
     * True from onDeviceSelected until the selection is cleared. It does not check that the device
     * is still in the map.
     */
    fun isConnected(): Boolean = activeDeviceUID != null


    companion object factory {
        private const val LOG_TAG = "HardwareModel"

        fun createDeviceProfile(date: Calendar, tzOffset: Int, latitude: Double, longitude: Double): Pair<Long, Long>? {
            // Delegates to XhlAgent's static method and passes its null result through.
            return XhlAgent.createDeviceProfile(date, tzOffset, latitude, longitude)
        }
    }

}

package app.device

import android.content.Context
import android.hardware.usb.UsbManager
import app.calendar.ProgressMessenger
import app.logging.ArcolisLogger
import app.project.Fixture
import app.project.ShowZoneList
import colour.Color2
import colour.ColourValue
import com.gartaro.arcolis.R
import com.gartaro.xhl.CallBackEnumerate
import com.gartaro.xhl.XHL
import com.gartaro.xhl.XHL_AndroidUsbBus
import com.gartaro.xhl.XHL_Bus
import com.gartaro.xhl.XHL_CodedDay
import com.gartaro.xhl.XHL_Device
import com.gartaro.xhl.XHL_DmxSecurisedBuffer
import com.gartaro.xhl.XHL_DmxUniverse
import com.gartaro.xhl.XHL_FirmwareManagementInterface
import com.gartaro.xhl.XHL_Interface
import com.gartaro.xhl.XHL_NsaScene
import com.gartaro.xhl.XHL_NsaShow
import com.gartaro.xhl.XHL_NsaTcaCondition
import dmx.address.DmxPatch
import effect.ColourReceiver
import evsalio.EffectPlayer
import lighting.ssl.LightChannel
import schedule.CalendarTrigger
import schedule.Schedule
import java.io.IOException
import java.util.Calendar
import java.util.Timer
import java.util.concurrent.Executors
import kotlin.concurrent.fixedRateTimer
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.tan

/**
 * The app's side of the hardware library (XHL): starts it, scans for lighting interfaces,
 * connects one with its password, sends live DMX to it and writes shows (NSA) to it.
 *
 * The request functions run one at a time on the agent's own thread and report to the update
 * listener from there. The other functions run on the caller's thread; every use of the library
 * is serialised.
 */
class XhlAgent(context: Context)
{
	/**
	 * A lighting interface found by a scan. The name, version and state are read from the device;
	 * the limits of its show memory and its place are added to deviceInfo2 when it is connected.
	 */
	class XhlDevice(
		private val context: Context,
		device: XHL_Device,
		uid: String,
		connectionType: ConnectionType
	) : DeviceInfo(DeviceType.XHL, uid, connectionType, HashMap())
	{
		var device: XHL_Device = device
			internal set

		internal var deviceName: String = ""

		internal var firmwareVersion: String = ""

		internal var state: XHL_Device.DeviceState = XHL_Device.DeviceState.DS_Unknown

		override val name: String
			get() = deviceName

		override val version: String
			get() = firmwareVersion

		// A lighting interface is known by its serial number
		override val serial: String
			get() = uid

		override val status: String
			get() = context.getString(
				when (state)
				{
					XHL_Device.DeviceState.DS_Connected -> R.string.xhl_state_connected
					XHL_Device.DeviceState.DS_Disconnected -> R.string.xhl_state_disconnected
					XHL_Device.DeviceState.DS_PasswordNeeded -> R.string.xhl_state_password_needed
					XHL_Device.DeviceState.DS_FirmwareTooOld -> R.string.xhl_state_firmware_too_old
					else -> R.string.xhl_state_unknown
				})

		override fun displayName(context: Context): String = connectionType.getLabel(context)
	}

	/**
	 * One step of a rendered scene: the value of every channel of the show, held for duration ms.
	 */
	private class SceneStep(val values: IntArray, var duration: Long)

	/**
	 * A DMX universe of the connected device with the buffer sent to it and the values last set in
	 * that buffer.
	 */
	private class DmxOutput(val universe: XHL_DmxUniverse, val buffer: XHL_DmxSecurisedBuffer)
	{
		val sent = IntArray(DMX_CHANNEL_COUNT)
	}

	private val context: Context = context.applicationContext ?: context

	private var listener: DeviceListener2? = null

	private val requests = Executors.newSingleThreadExecutor { runnable ->
		Thread(runnable, "XhlAgent").apply { isDaemon = true }
	}

	// Every use of the library and of the fields below is made holding this lock
	private val lock = Any()

	private var started = false

	// The devices of the last scan by uid
	private val devices = LinkedHashMap<String, XhlDevice>()

	private var activeDevice: XhlDevice? = null

	// Passwords given in this session, by device uid
	private val passwords = HashMap<String, String>()

	// The live DMX values by zero-based universe, and the universes changed since the last send
	private val universeValues = HashMap<Int, IntArray>()
	private val changedUniverses = HashSet<Int>()

	private var dmxOutputs: List<DmxOutput> = emptyList()

	private var dmxTimer: Timer? = null

	fun setUpdateListener(listener: DeviceListener2?)
	{
		this.listener = listener
	}

	//region Requests, run on the agent's thread
	/**
	 * Starts the library, reports its version and scans for devices.
	 */
	fun requestStartup2()
	{
		post {
			val version = synchronized(lock) {
				if (!started)
				{
					// The library hears of USB devices through the Android USB bus
					(context.getSystemService(Context.USB_SERVICE) as? UsbManager)?.let {
						XHL_AndroidUsbBus.createUsbBus(context, it).fillUsbTransfert()
					}
					started = true
				}
				XHL.libXHW().version ?: ""
			}
			listener?.onVersion(version)
			enumerate()
		}
	}

	fun requestEnumerate2()
	{
		post { enumerate() }
	}

	/**
	 * Opens the device of the last scan with this uid; a password given is kept for the session.
	 */
	fun requestConnect2(deviceUID: String, password: String? = null)
	{
		post { connect(deviceUID, password) }
	}

	fun requestDisconnect2()
	{
		post {
			val uid = synchronized(lock) {
				activeDevice?.let {
					closeDevice(it)
					it.uid
				}
			}
			uid?.let { listener?.onDeviceDisconnected(it) }
		}
	}

	/**
	 * Closes every open device.
	 */
	fun disconnectAll()
	{
		post { closeAll() }
	}

	/**
	 * Closes every device and releases the library's USB bus; requestStartup2 starts it again.
	 */
	fun requestShutdown2()
	{
		post {
			closeAll()
			synchronized(lock) {
				if (started)
				{
					XHL_AndroidUsbBus.destroyInstance()
					started = false
				}
			}
		}
	}
	//endregion

	//region Live DMX
	/**
	 * Sets the channels of the fixture's cells from colours[offset] on, count cells at most, in the
	 * live DMX values. The DMX timer sends them to the connected device.
	 */
	fun renderToBuffer(colours: Array<out Color2?>?, offset: Int, count: Int, fixture: Fixture)
	{
		val patch = fixture.patch as? DmxPatch ?: return
		if (colours == null) return
		synchronized(lock) {
			renderFixture(fixture, patch, colours, offset, count) { address, value ->
				val universe = address / DMX_CHANNEL_COUNT
				universeValues.getOrPut(universe) { IntArray(DMX_CHANNEL_COUNT) }[address % DMX_CHANNEL_COUNT] = value
				changedUniverses.add(universe)
			}
		}
	}

	/**
	 * Stops the DMX timer; returns whether it was running.
	 */
	fun stopDmxTimer(): Boolean
	{
		synchronized(lock) {
			val running = dmxTimer != null
			stopTimer()
			return running
		}
	}

	/**
	 * Starts the DMX timer, when a device is connected, or stops it.
	 */
	fun setDmxTimerEnabled(enabled: Boolean)
	{
		synchronized(lock) {
			if (enabled && activeDevice != null) startTimer() else stopTimer()
		}
	}
	//endregion

	//region Shows
	/**
	 * The names of the scenes that go past the connected device's limits: zones, scenes, channels,
	 * steps in a scene, steps in the show and time triggers. Empty when the show fits.
	 */
	fun checkShowLimits(show: ShowZoneList): List<String?>
	{
		val info = synchronized(lock) { activeDevice?.deviceInfo2 } ?: HashMap()
		val channelCount = showChannelCount(show.getAllFixtures())
		val overLimits = LinkedHashSet<String?>()
		var sceneCount = 0
		var stepCount = 0L
		var triggerCount = 0
		show.showZoneList.forEachIndexed { zoneIndex, zone ->
			val fixtures = zone.arcolisZone.fixtures
			val channelsFit = showChannelCount(fixtures) <= info.maxChannelCount
			for (showScene in zone.scenes)
			{
				val scene = showScene.arcolisScene
				val steps = renderScene(scene, fixtures, channelCount).size
				sceneCount++
				stepCount += steps
				triggerCount += scene.triggers.size
				if (zoneIndex >= info.maxZoneCount || sceneCount > info.maxSceneCount || !channelsFit ||
					steps > info.maxStepCountInsideScene || stepCount > info.maxStepCount ||
					triggerCount > info.maxTimeTriggerCount)
				{
					overLimits.add(scene.name)
				}
			}
		}
		return overLimits.toList()
	}

	/**
	 * Builds the show of these zones and scenes, reporting its progress: each zone of the show
	 * takes the channels of its fixtures; each scene is played through and kept as steps, with its
	 * loop count, port trigger, calendar triggers and the scene it jumps to. The show must be
	 * freed with deleteShow2.
	 */
	fun buildNsaShow(show: ShowZoneList, progress: ProgressMessenger): XHL_NsaShow
	{
		val channelCount = showChannelCount(show.getAllFixtures())
		val sceneTotal = maxOf(show.getSceneCount(), 1)
		var done = 0
		// The scenes are played through first, without holding the library
		val renderedZones = show.showZoneList.map { zone ->
			zone.scenes.map { showScene ->
				progress.postText(done++.toFloat() / sceneTotal,
					context.getString(R.string.xhl_progress_building_scene, showScene.arcolisScene.name))
				renderScene(showScene.arcolisScene, zone.arcolisZone.fixtures, channelCount)
			}
		}
		synchronized(lock) {
			val nsaShow = XHL_NsaShow(channelCount)
			try
			{
				// The scene started last takes the channels that two zones share
				nsaShow.setZoneMergeMode(XHL_NsaShow.ZoneMergeMode.ZMM_Ltp)
				describeChannels(nsaShow, show.getAllFixtures(), channelCount)
				nsaShow.setAllShowChannelTypes()

				val scenesByUid = HashMap<String, XHL_NsaScene>()
				val jumps = ArrayList<Pair<XHL_NsaScene, String>>()
				show.showZoneList.forEachIndexed { zoneIndex, zone ->
					val zoneChannels = BooleanArray(channelCount)
					fixtureChannels(zone.arcolisZone.fixtures) { address ->
						if (address < channelCount) zoneChannels[address] = true
					}
					val nsaZone = nsaShow.createZone(zoneChannels, zone.arcolisZone.name ?: "${zoneIndex + 1}")
					zone.scenes.forEachIndexed { sceneIndex, showScene ->
						val scene = showScene.arcolisScene
						val nsaScene = nsaZone.createScene(scene.name)
						for (step in renderedZones[zoneIndex][sceneIndex])
						{
							nsaScene.createStep(step.values).setWaitTime(step.duration)
						}
						// A loop count of 0 or less plays the scene for ever
						if (scene.priority > 0) nsaScene.setLoopCount(scene.priority)
						if (scene.level > 0) nsaScene.setPortTrigger(scene.level, true)
						scene.triggers.forEach { addCalendarTrigger(nsaScene, it) }
						scene.label?.takeIf { it.isNotBlank() }?.let { jumps.add(nsaScene to it) }
						scenesByUid[scene.dasuid] = nsaScene
					}
				}
				for ((nsaScene, nextUid) in jumps)
				{
					scenesByUid[nextUid]?.let { nsaScene.setNextScene(it) }
				}
				progress.postText(1f, context.getString(R.string.xhl_progress_show_built))
				return nsaShow
			}
			catch (e: Exception)
			{
				nsaShow.deleteShow()
				throw e
			}
		}
	}

	/**
	 * Writes the show to the connected device; returns null when written, else what went wrong.
	 */
	fun writeShow(nsaShow: XHL_NsaShow): Throwable?
	{
		synchronized(lock) {
			val nsa = activeDevice?.device?.nsaInterface
				?: return IllegalStateException(context.getString(R.string.xhl_error_no_device))
			return when
			{
				!nsa.checkShow(nsaShow) -> IllegalStateException(context.getString(R.string.xhl_error_show_over_limits))
				!nsa.writeShow(nsaShow) -> IOException(context.getString(R.string.xhl_error_write_failed))
				else -> null
			}
		}
	}

	/**
	 * Frees a show built by buildNsaShow.
	 */
	fun deleteShow2(nsaShow: XHL_NsaShow)
	{
		synchronized(lock) { nsaShow.deleteShow() }
	}
	//endregion

	//region Private
	private fun post(request: () -> Unit)
	{
		requests.execute {
			try
			{
				request()
			}
			catch (e: Exception)
			{
				ArcolisLogger.log("XhlAgent request failed: $e")
				listener?.onError(HardwareErrorCode.CONNECTION_FAILED to (e.message ?: e.toString()), null)
			}
		}
	}

	private fun enumerate()
	{
		listener?.onConnectionLost()
		val found = synchronized(lock) {
			val library = XHL.libXHW()
			val result = library.enumerate(object : CallBackEnumerate
			{
				override fun OnBusError(busType: XHL_Bus.BusType, errorCode: XHL.XHL_ErrorCode)
				{
					ArcolisLogger.log("XHL bus error on $busType: $errorCode")
				}

				override fun OnDeviceFound(support: XHL_Bus.SupportState, name: String?, info: String?)
				{
					ArcolisLogger.log("XHL device found: $name ($support) $info")
				}

				override fun OnEndEnumerate(errorCode: XHL.XHL_ErrorCode)
				{
				}
			})
			if (result != XHL.XHL_ErrorCode.XHL_Error_NoError) ArcolisLogger.log("XHL enumeration: $result")

			val previous = HashMap(devices)
			devices.clear()
			for (index in 0 until library.deviceCount)
			{
				val device = library.getDevice(index)
				val uid = device.uid ?: continue
				val xhlDevice = previous[uid]?.also { it.device = device }
					?: XhlDevice(context, device, uid, connectionTypeOf(device.ownerBusType))
				xhlDevice.deviceName = device.deviceName ?: ""
				xhlDevice.state = device.deviceState
				readFirmwareVersion(xhlDevice)
				devices[uid] = xhlDevice
			}
			// The active device stays connected while the scan finds it
			val lost = activeDevice?.takeIf { !devices.containsKey(it.uid) }
			lost?.let { closeDevice(it) }
			Pair(ArrayList(devices.values), lost?.uid)
		}
		found.second?.let { listener?.onDeviceDisconnected(it) }
		listener?.onDevicesChanged(found.first)
		listener?.onConnectionReady()
	}

	private fun connect(deviceUID: String, password: String?)
	{
		val (device, previous) = synchronized(lock) {
			password?.let { passwords[deviceUID] = it }
			devices[deviceUID] to activeDevice
		}
		if (device == null)
		{
			ArcolisLogger.log("XhlAgent: no device $deviceUID to connect")
			return
		}
		if (previous === device && device.device.isOpen)
		{
			listener?.onDeviceSelected(deviceUID)
			return
		}
		// One device is connected at a time
		previous?.let {
			synchronized(lock) { closeDevice(it) }
			listener?.onDeviceDisconnected(it.uid)
		}
		listener?.onDeviceConnected(deviceUID)
		val error = synchronized(lock) { openDevice(device) }
		if (error == null)
		{
			listener?.onDeviceSelected(deviceUID)
		}
		else
		{
			listener?.onDeviceDisconnected(deviceUID)
			listener?.onError(error, deviceUID)
		}
	}

	/**
	 * Opens the device, reads its limits and place and starts its DMX output. Returns null when
	 * done, else the error to report.
	 */
	private fun openDevice(device: XhlDevice): Pair<HardwareErrorCode, String>?
	{
		val xhl = device.device
		passwords[device.uid]?.let { xhl.setCredential(it) }
		val opened = xhl.open()
		device.state = xhl.deviceState
		if (!opened || device.state != XHL_Device.DeviceState.DS_Connected)
		{
			if (opened) xhl.close(busInterfaceOf(xhl.ownerBusType))
			return when (device.state)
			{
				XHL_Device.DeviceState.DS_PasswordNeeded ->
				{
					passwords.remove(device.uid)
					HardwareErrorCode.INVALID_PASSWORD to context.getString(R.string.xhl_error_password)
				}
				XHL_Device.DeviceState.DS_FirmwareTooOld ->
					HardwareErrorCode.FIRMWARE_TOO_OLD to context.getString(R.string.xhl_error_firmware_too_old)
				else ->
					HardwareErrorCode.CONNECTION_FAILED to context.getString(R.string.xhl_error_open_failed, device.name)
			}
		}
		readDeviceInfo(device)
		openDmxOutputs(xhl)
		activeDevice = device
		startTimer()
		return null
	}

	private fun closeDevice(device: XhlDevice)
	{
		if (activeDevice === device)
		{
			stopTimer()
			dmxOutputs.forEach { it.buffer.deleteSecuredBuffer() }
			dmxOutputs = emptyList()
			activeDevice = null
		}
		val xhl = device.device
		if (xhl.isOpen) xhl.close(busInterfaceOf(xhl.ownerBusType))
		device.state = xhl.deviceState
	}

	private fun closeAll()
	{
		val closed = synchronized(lock) {
			devices.values.filter { it === activeDevice || it.device.isOpen }.map {
				closeDevice(it)
				it.uid
			}
		}
		closed.forEach { listener?.onDeviceDisconnected(it) }
	}

	private fun readFirmwareVersion(device: XhlDevice)
	{
		device.device.firmwareManagementInterface?.let {
			device.firmwareVersion = XHL_FirmwareManagementInterface.BCDVersionToString(it.deviceFirmwareVersion) ?: ""
		}
	}

	/**
	 * Puts the limits of the device's show memory and its place (from its clock) in deviceInfo2,
	 * under the keys that Config and the calendar read.
	 */
	private fun readDeviceInfo(device: XhlDevice)
	{
		val xhl = device.device
		val info = device.deviceInfo2
		readFirmwareVersion(device)
		xhl.nsaInterface?.let { nsa ->
			info["MaxChannelCount"] = nsa.maxChannelCount
			info["MaxZoneCount"] = nsa.maxZoneCount
			info["MaxSceneCount"] = nsa.maxSceneCount
			info["MaxStepCount"] = nsa.getMaxStepCount(nsa.maxZoneCount, nsa.maxSceneCount)
			info["MaxStepCountInsideScene"] = nsa.maxStepCountInsideScene
			info["MaxTimeTriggerCount"] = nsa.maxTimeTriggerCount
			info["IsMaskAvailable"] = nsa.isConditionPortMaskAvailable
		}
		xhl.rtcInterface?.let { rtc ->
			rtc.latitude?.let { info["LatitudeDegrees"] = it }
			rtc.longitude?.let { info["LongitudeDegrees"] = it }
			// The clock gives its time zone as minutes from UTC
			rtc.timeZone?.let { info["TZOffsetSeconds"] = it * 60 }
		}
	}

	private fun openDmxOutputs(xhl: XHL_Device)
	{
		val dmxIo = xhl.dmxIoInterface ?: return
		dmxIo.setDmxIoMode()
		dmxOutputs = (0 until dmxIo.universesCount).map { index ->
			val universe = dmxIo.getDmxUniverse(index)
			universe.setIoMode(XHL_DmxUniverse.XHL_IoMode.XHL_Output)
			// Everything rendered so far goes out with the first send
			changedUniverses.add(index)
			DmxOutput(universe, XHL_DmxSecurisedBuffer(DMX_CHANNEL_COUNT))
		}
	}

	private fun startTimer()
	{
		if (dmxTimer == null)
		{
			dmxTimer = fixedRateTimer("XhlAgent DMX", true, 0L, DMX_PERIOD_MS) { sendDmx() }
		}
	}

	private fun stopTimer()
	{
		dmxTimer?.cancel()
		dmxTimer = null
	}

	/**
	 * Sends each changed universe to the device, setting in its buffer only the values that
	 * changed since the last send.
	 */
	private fun sendDmx()
	{
		synchronized(lock) {
			dmxOutputs.forEachIndexed { index, output ->
				if (changedUniverses.remove(index))
				{
					val values = universeValues[index] ?: IntArray(DMX_CHANNEL_COUNT)
					for (channel in 0 until DMX_CHANNEL_COUNT)
					{
						if (values[channel] != output.sent[channel])
						{
							output.buffer.setValue(channel, values[channel])
							output.sent[channel] = values[channel]
						}
					}
					output.universe.sendDmx(output.buffer)
				}
			}
		}
	}

	/**
	 * Plays the scene through on the fixtures, one frame every STEP_MS; equal frames in a row make
	 * one longer step.
	 */
	private fun renderScene(scene: Schedule, fixtures: Collection<Fixture>, channelCount: Int): List<SceneStep>
	{
		val patched = fixtures.mapNotNull { fixture -> (fixture.patch as? DmxPatch)?.let { fixture to it } }
		val received = HashMap<Fixture, Array<out Color2>>()
		val player = EffectPlayer()
		player.setFixtureReceivers(patched.associate { (fixture, _) ->
			fixture to object : ColourReceiver
			{
				override fun setColorsAt(colours: Array<Color2>, zIndex: Int)
				{
					received[fixture] = colours
				}
			}
		})
		player.addGroup(effects = scene.getEvents(), fixtures = patched.map { it.first }, repeats = 1)
		player.setTime(0L)

		val duration = scene.getEndTime()
		val steps = ArrayList<SceneStep>()
		var time = 0L
		do
		{
			player.advance(time)
			val values = IntArray(channelCount)
			for ((fixture, patch) in patched)
			{
				received[fixture]?.let { colours ->
					renderFixture(fixture, patch, colours, 0, colours.size) { address, value ->
						if (address < channelCount) values[address] = value
					}
				}
			}
			val last = steps.lastOrNull()
			if (last != null && last.values.contentEquals(values)) last.duration += STEP_MS
			else steps.add(SceneStep(values, STEP_MS))
			time += STEP_MS
		}
		while (time < duration)
		player.clearGroups()
		return steps
	}

	/**
	 * Gives write the address and value of every channel of the fixture's cells, from
	 * colours[offset] on, count cells at most. A fixture without a profile takes one channel a
	 * cell.
	 */
	private fun renderFixture(
		fixture: Fixture,
		patch: DmxPatch,
		colours: Array<out Color2?>,
		offset: Int,
		count: Int,
		write: (Int, Int) -> Unit)
	{
		val channels = fixture.sslLibrary?.channels
		val width = channels?.size?.takeIf { it > 0 } ?: 1
		val cells = minOf(count, fixture.getCellCount())
		for (cell in 0 until cells)
		{
			val colour = colours.getOrNull(offset + cell) ?: continue
			val base = patch.getAddress() + cell * width
			for (index in 0 until width)
			{
				write(base + index, channelValue(channels?.getOrNull(index), colour))
			}
		}
	}

	/**
	 * Gives every DMX address that the patched fixtures take.
	 */
	private fun fixtureChannels(fixtures: Collection<Fixture>, action: (Int) -> Unit)
	{
		for (fixture in fixtures)
		{
			val patch = fixture.patch as? DmxPatch ?: continue
			val width = fixture.sslLibrary?.channels?.size?.takeIf { it > 0 } ?: 1
			for (address in patch.getAddress() until patch.getAddress() + fixture.getCellCount() * width) action(address)
		}
	}

	private fun showChannelCount(fixtures: Collection<Fixture>): Int
	{
		var count = 1
		fixtureChannels(fixtures) { address -> count = maxOf(count, address + 1) }
		return count
	}

	/**
	 * Tells the show the type, dimmer flag and colour range of each channel of the fixtures.
	 */
	private fun describeChannels(nsaShow: XHL_NsaShow, fixtures: Collection<Fixture>, channelCount: Int)
	{
		for (fixture in fixtures)
		{
			val patch = fixture.patch as? DmxPatch ?: continue
			val channels = fixture.sslLibrary?.channels
			val width = channels?.size?.takeIf { it > 0 } ?: 1
			val cells = fixture.getCellCount()
			for (index in 0 until width)
			{
				val start = patch.getAddress() + index
				if (cells < 1 || start + (cells - 1) * width >= channelCount) continue
				val channel = channels?.getOrNull(index)
				val type = channel?.channelType ?: XHL_NsaShow.ChannelType.SSL_CH_DIMMER.value
				nsaShow.setChannelsInfo(start, cells, width, type,
					type == XHL_NsaShow.ChannelType.SSL_CH_DIMMER.value, true,
					channel?.lowerBound ?: 0, channel?.upperBound ?: 0)
			}
		}
	}

	/**
	 * Adds to the scene an action that starts it when the calendar trigger's time comes: at a time
	 * of day, or at an offset from sunrise or sunset; every day, on a date, on a weekday or on the
	 * weekdays between two; repeated between the time and a stop time; within a date range.
	 */
	private fun addCalendarTrigger(nsaScene: XHL_NsaScene, trigger: CalendarTrigger)
	{
		val tca = nsaScene.addStartSceneNsaTca(nsaScene)
		val sunHourMode = when (trigger.triggerType)
		{
			CalendarTrigger.TriggerType.SUNRISE -> XHL_NsaTcaCondition.SunHourMode.SHM_SunRise
			CalendarTrigger.TriggerType.SUNSET -> XHL_NsaTcaCondition.SunHourMode.SHM_SunSet
			else -> XHL_NsaTcaCondition.SunHourMode.SHM_None
		}
		// The time of day, or the offset from sunrise or sunset, in ms
		val time: Long = trigger.time
		val hour = (time / HOUR_MS).toInt()
		val minutes = ((time % HOUR_MS) / MINUTE_MS).toInt()
		val (fromDay, toDay) = when (trigger.dayType)
		{
			CalendarTrigger.DayType.SPECIFIC_DATE ->
				codedDay(trigger.dateParam1 ?: 0, trigger.dateParam2 ?: 0).let { it to it }
			CalendarTrigger.DayType.EVERY_WEEK ->
				codedWeekday(trigger.dateParam1 ?: 1).let { it to it }
			CalendarTrigger.DayType.EVERY_WEEK_BETWEEN_DAYS ->
				codedWeekday(trigger.dateParam1 ?: 1) to codedWeekday(trigger.dateParam2 ?: 7)
			else -> EVERY_DAY to EVERY_DAY
		}
		val interval: Long = trigger.repeatingInterval ?: 0L
		val stop: Long? = trigger.repeatingStop
		val timeCondition = when
		{
			interval > 0L && stop != null ->
				XHL_NsaTcaCondition.XHL_NsaTcaConditionTimeBetween2DaysBetween2HoursRepeatedly(tca,
					fromDay, toDay, hour, minutes, (stop / HOUR_MS).toInt(), ((stop % HOUR_MS) / MINUTE_MS).toInt(),
					(interval / MINUTE_MS).toInt(), sunHourMode)
			fromDay == toDay ->
				XHL_NsaTcaCondition.XHL_NsaTcaConditionTimeSpecificDaySpecificHour(tca, fromDay, hour, minutes, sunHourMode)
			else ->
				XHL_NsaTcaCondition.XHL_NsaTcaConditionTimeBetween2DaysBetween2HoursRepeatedly(tca,
					fromDay, toDay, hour, minutes, hour, minutes, 0, sunHourMode)
		}
		tca.addTrigger(timeCondition)

		val startMonth = trigger.startMonth
		val startDay = trigger.startDay
		val endMonth = trigger.endMonth
		val endDay = trigger.endDay
		if (startMonth != null && startDay != null && endMonth != null && endDay != null)
		{
			tca.addCondition(XHL_NsaTcaCondition.XHL_NsaTcaConditionTimeBetween2DaysBetween2HoursRepeatedly(tca,
				codedDay(startMonth, startDay), codedDay(endMonth, endDay), 0, 0, 23, 59, 0,
				XHL_NsaTcaCondition.SunHourMode.SHM_None))
		}
	}
	//endregion

	companion object
	{
		private const val DMX_CHANNEL_COUNT = 512

		// The DMX timer sends 40 frames a second
		private const val DMX_PERIOD_MS = 25L

		// A scene is kept as one frame every 40 ms
		private const val STEP_MS = 40L

		private const val MINUTE_MS = 60_000L
		private const val HOUR_MS = 3_600_000L

		// The day of a time condition packs a XHL_CodedDay month (0 for every month) above a
		// XHL_CodedDay day (0 for every day)
		private const val EVERY_DAY = 0

		private fun codedDay(month: Int, day: Int): Int =
			(XHL_CodedDay.Months.values().getOrElse(month) { XHL_CodedDay.Months.EveryMonth }.value shl 8) or day

		// ISO weekdays run from Monday (1) to Sunday (7); coded weekdays from Sunday to Saturday
		private fun codedWeekday(isoWeekday: Int): Int =
			XHL_CodedDay.Days.Sunday.value + Math.floorMod(isoWeekday, 7)

		private fun connectionTypeOf(busType: XHL_Bus.BusType?): ConnectionType =
			when (busType)
			{
				XHL_Bus.BusType.BT_DasUsb, XHL_Bus.BusType.BT_DasUsbSecondary -> ConnectionType.USB
				XHL_Bus.BusType.BT_DasNet, XHL_Bus.BusType.BT_Artnet -> ConnectionType.NETWORK
				else -> ConnectionType.UNKNOWN
			}

		private fun busInterfaceOf(busType: XHL_Bus.BusType?): XHL_Interface.InterfaceType =
			when (busType)
			{
				XHL_Bus.BusType.BT_DasNet -> XHL_Interface.InterfaceType.XHL_IT_Ethernet
				XHL_Bus.BusType.BT_Artnet -> XHL_Interface.InterfaceType.XHL_IT_ArtNet
				else -> XHL_Interface.InterfaceType.XHL_IT_USB
			}

		/**
		 * The value of a profile channel for a colour: the colour's level for that channel, the
		 * channel's default for any other. A cell without a profile takes the dimmer.
		 */
		private fun channelValue(channel: LightChannel?, colour: Color2): Int =
			when (channel?.presetIndex ?: 8)
			{
				0 -> colour.red
				1 -> colour.green
				2 -> colour.blue
				3 -> colour.white
				4 -> colour.coldWhite
				5 -> colour.warmWhite
				6 -> colour.amber
				7 -> colour.colourTemp
				8 -> colour.dimmer
				else -> channel?.defaultValue ?: 0
			}.coerceIn(0, 255)

		/**
		 * Sunrise and sunset on the date at this place, in ms from the local midnight of a time
		 * zone tzOffset seconds from UTC, by the NOAA solar equations; null when the sun does not
		 * rise or does not set that day. Latitude is north and longitude east, in degrees.
		 */
		fun createDeviceProfile(date: Calendar, tzOffset: Int, latitude: Double, longitude: Double): Pair<Long, Long>?
		{
			val julianDay = julianDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH))
			val sunrise = sunEventUtcMinutes(true, julianDay, latitude, longitude) ?: return null
			val sunset = sunEventUtcMinutes(false, julianDay, latitude, longitude) ?: return null
			val offsetMinutes = tzOffset / 60.0
			return Pair(((sunrise + offsetMinutes) * MINUTE_MS).roundToLong(), ((sunset + offsetMinutes) * MINUTE_MS).roundToLong())
		}

		// Julian day at 0h UTC of a Gregorian date
		private fun julianDay(year: Int, month: Int, day: Int): Double
		{
			var y = year
			var m = month
			if (m <= 2)
			{
				y -= 1
				m += 12
			}
			val a = floor(y / 100.0)
			val b = 2 - a + floor(a / 4)
			return floor(365.25 * (y + 4716)) + floor(30.6001 * (m + 1)) + day + b - 1524.5
		}

		// Minutes from 0h UTC of the sunrise or sunset of the day, computed once at noon and
		// again at the time found
		private fun sunEventUtcMinutes(rising: Boolean, julianDay: Double, latitude: Double, longitude: Double): Double?
		{
			val first = sunEventAt(rising, julianDay + 0.5, latitude, longitude) ?: return null
			return sunEventAt(rising, julianDay + first / 1440.0, latitude, longitude)
		}

		private fun sunEventAt(rising: Boolean, time: Double, latitude: Double, longitude: Double): Double?
		{
			val t = (time - 2451545.0) / 36525.0
			val meanLongitude = (280.46646 + t * (36000.76983 + t * 0.0003032)).mod(360.0)
			val meanAnomaly = 357.52911 + t * (35999.05029 - 0.0001537 * t)
			val eccentricity = 0.016708634 - t * (0.000042037 + 0.0000001267 * t)
			val m = Math.toRadians(meanAnomaly)
			val centre = sin(m) * (1.914602 - t * (0.004817 + 0.000014 * t)) +
				sin(2 * m) * (0.019993 - 0.000101 * t) + sin(3 * m) * 0.000289
			val omega = 125.04 - 1934.136 * t
			val apparentLongitude = meanLongitude + centre - 0.00569 - 0.00478 * sin(Math.toRadians(omega))
			val seconds = 21.448 - t * (46.8150 + t * (0.00059 - t * 0.001813))
			val obliquity = 23.0 + (26.0 + seconds / 60.0) / 60.0 + 0.00256 * cos(Math.toRadians(omega))
			val declination = asin(sin(Math.toRadians(obliquity)) * sin(Math.toRadians(apparentLongitude)))

			val y = tan(Math.toRadians(obliquity) / 2).let { it * it }
			val l0 = Math.toRadians(meanLongitude)
			val equationOfTime = 4 * Math.toDegrees(y * sin(2 * l0) - 2 * eccentricity * sin(m) +
				4 * eccentricity * y * sin(m) * cos(2 * l0) - 0.5 * y * y * sin(4 * l0) -
				1.25 * eccentricity * eccentricity * sin(2 * m))

			// The sun's centre 0.833° below the horizon: refraction and the sun's radius
			val lat = Math.toRadians(latitude)
			val cosHourAngle = cos(Math.toRadians(90.833)) / (cos(lat) * cos(declination)) - tan(lat) * tan(declination)
			if (cosHourAngle < -1.0 || cosHourAngle > 1.0) return null
			val hourAngle = Math.toDegrees(acos(cosHourAngle)) * (if (rising) 1 else -1)
			return 720 - 4 * (longitude + hourAngle) - equationOfTime
		}
	}
}

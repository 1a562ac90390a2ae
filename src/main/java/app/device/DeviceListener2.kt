package app.device

/**
 * What XhlAgent reports to HardwareModel, on the agent's own thread. HardwareModel passes each
 * report on to its DeviceListener.
 */
interface DeviceListener2
{
	// A scan ends: the devices found have been reported and can be connected
	fun onConnectionReady()

	// The library has reached the device and is opening it (password, firmware, DMX outputs)
	fun onDeviceConnected(deviceUID: String)

	// The library has started; version is its version
	fun onVersion(version: String)

	// The open device stopped answering while the agent opens it again
	fun onDeviceLost(deviceUID: String)

	// The device was closed or could not be opened; null stands for the active device
	fun onDeviceDisconnected(deviceUID: String?)

	// A scan begins: the devices known so far are dropped
	fun onConnectionLost()

	// A device could not be used: the error and its message, and the device when there is one
	fun onError(xhlError: Pair<HardwareErrorCode, String>, deviceId: String?)

	// Every device found by a scan
	fun onDevicesChanged(xhlDevices: Collection<XhlAgent.XhlDevice>)

	// The device is open and ready: it is now the active device
	fun onDeviceSelected(selectedDevice: String)
}

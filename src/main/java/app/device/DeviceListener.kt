package app.device

/**
 * The view side of the hardware: what HardwareModel tells its one listener, always on the main
 * thread.
 */
interface DeviceListener
{
	// The hardware library has started; version is the library's version
	fun onHardwareInitialised(version: String)

	// A scan of the lighting interfaces has begun
	fun onScanStarted()

	// The scan has ended; the devices it found have been given to onDevicesFound
	fun onScanStopped()

	// Every device known after a scan, replacing the earlier list
	fun onDevicesFound(devices: Collection<DeviceInfo>)

	// The device is being opened
	fun onDeviceConnecting(deviceUID: String)

	// The device is open and is now the active device
	fun onDeviceConnected(deviceUID: String)

	// The device was closed or could not be opened; null stands for every device
	fun onDeviceDisconnected(deviceUID: String?)

	// A device could not be used: the error and its message, and the device when there is one
	fun onHardwareError(errorPair: Pair<HardwareErrorCode, String>, deviceUID: String?)
}

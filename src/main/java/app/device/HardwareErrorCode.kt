package app.device

/**
 * Why a device could not be used, as reported with a message to the DeviceListener.
 */
enum class HardwareErrorCode
{
	// The device asks for a password and none, or a wrong one, was given
	INVALID_PASSWORD,
	// The device's firmware is too old for the hardware library
	FIRMWARE_TOO_OLD,
	// The device could not be opened or set up
	CONNECTION_FAILED
}

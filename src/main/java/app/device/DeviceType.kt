package app.device

/**
 * The kind of hardware behind a DeviceInfo. Only the lighting interfaces of the XHL library are
 * handled.
 */
enum class DeviceType
{
	XHL
}

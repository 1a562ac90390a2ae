package app.device

import android.content.Context

abstract class DeviceInfo(
	val hardwareType : DeviceType,
	val uid : String,
	val connectionType : ConnectionType,
	// Device specific info, such as limits and capabilities
	val deviceInfo2 : HashMap<String, Any?>
)
{
	// The specific device implementation should fill these status
	abstract val name : String
	abstract val version : String
	abstract val serial : String
	abstract val status : String

	abstract fun displayName(context : Context):String

	override fun toString(): String
	{
		// Combines hardware type with the name and serial that each subclass supplies.
		return "$hardwareType:$name:$serial"
	}

	companion object
	{
	}
}

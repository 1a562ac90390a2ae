/*
 * Typed accessors over a device info map, each returning a built-in default when the key is absent
 * or holds another type.
 */
package app.device

import dmx.address.DmxAddress

val HashMap<String, Any?>.maxChannelCount: Int get() =
	this["MaxChannelCount"] as? Int ?: DmxAddress.getAddressCount()

/**
 * as? Int fails on other number types, so a Long 300 under MaxSceneCount yields 200.
 */
val HashMap<String, Any?>.maxSceneCount: Int get() =
	this["MaxSceneCount"] as? Int ?: 200

val HashMap<String, Any?>.maxStepCount: Int get() =
	this["MaxStepCount"] as? Int ?: 864000000

val HashMap<String, Any?>.maxStepCountInsideScene: Int get() =
	this["MaxStepCountInsideScene"] as? Int ?: 4320000

val HashMap<String, Any?>.maxTimeTriggerCount: Int get() =
	this["MaxTimeTriggerCount"] as? Int ?: 40

val HashMap<String, Any?>.maxZoneCount: Int get() =
	this["MaxZoneCount"] as? Int ?: 5

val HashMap<String, Any?>.isMaskAvailable: Boolean get() =
	this["IsMaskAvailable"] as? Boolean ?: false

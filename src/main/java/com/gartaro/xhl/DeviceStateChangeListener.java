package com.gartaro.xhl;

/**
 * Notifies a listener of a device's state change, passing both old and new states.
 */
public interface DeviceStateChangeListener {
	void onDeviceStateChange(XHL_Device source,XHL_Device.DeviceState oldState,XHL_Device.DeviceState newState);
}

/*
 * Hot-plug callbacks: list changed, and a device arriving or leaving on a bus type.
 */
package com.gartaro.xhl;

public interface CallBackHotPlug{
	void onDeviceListChanged();
	void onDeviceArrival(XHL_Device device, XHL_Bus.SupportState support,XHL_Bus.BusType busType, String name, String info);
	void onDeviceLeft(XHL_Device device, XHL_Bus.BusType busType);
}

/*
 * Enumeration callbacks: bus errors, each device found, and the end with an error code.
 */
package com.gartaro.xhl;

public interface CallBackEnumerate {
	void OnBusError(XHL_Bus.BusType busType, XHL.XHL_ErrorCode errorCode);
	void OnDeviceFound(XHL_Bus.SupportState support, String name, String info);
	void OnEndEnumerate(XHL.XHL_ErrorCode errorCode);
}

/*
 * Reports a device's firmware update progress as step of total, with a message.
 */
package com.gartaro.xhl;

public interface CallBackOnProgress {
	void onFirmwareUpdatingProgress(XHL_Device device,int step, int total, String message);
}

package com.gartaro.xhl;

/**
 * Progress callbacks for a device's stand-alone reading and writing, each as step of total.
 */
public interface CallBackOnProgressCsa {
	void onStandAloneReadingProgress(XHL_Device device,int step, int total, String message);
	void onStandAloneWritingProgress(XHL_Device device, int step, int total, String message);
}

/*
 * Native calls that compare the firmware bundled with the library against the firmware on a
 * device, and update the device. Library-side queries and single updates take an int hardware
 * constant, while device-side queries take only the handle. jEnterBootloaderModeAndGetDevice
 * returns a new long handle, and jBCDVersionToString needs no handle at all.
 */
package com.gartaro.xhl.declaration;

public class NativeFirmwareManagementInterface {
	public static final native long jgetLibraryFirmareDate(long handle, int hwConstant);
	public static final native int jgetLibraryFirmareVersion(long handle, int hwConstant);
	public static final native long jgetDeviceFirmwareDate(long handle);
	public static final native int jgetDeviceFirmwareVersion(long handle);
	public static final native boolean jupdateFirmware(long handle, int hwConstant);
	public static final native boolean jupdateAllFirmwares(long handle);
	public static final native boolean jisDeviceFirmwareCompatible(long handle);
	public static final native boolean jEnterBootloaderMode(long handle);
	public static final native boolean jcanUpdatefirmware(long handle);
	public static final native boolean jcanUpdateAllFirmwares(long handle);
	/**
	 * The callback is typed as a plain Object, so its type is not checked at compile time.
	 * jremoveCallBackOnProgress takes a long connectionPtr, the same type this call returns.
	 */
	public static final native long jaddCallBackOnProgress(long handle, Object callBack);
	public static final native void jremoveCallBackOnProgress(long handle, long connectionPtr);
	public static final native String jBCDVersionToString(int bcdVersion);
	public static final native long jEnterBootloaderModeAndGetDevice(long handle, boolean reset);
   
}

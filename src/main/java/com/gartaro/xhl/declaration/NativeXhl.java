package com.gartaro.xhl.declaration;

/**
 * JNI entry points of the library itself: loading, version, enumeration and the list of devices.
 * The other declarations take handles that come, in the end, from jgetDevice.
 */
public class NativeXhl {
	/**
	 * Name of the native library, as given to System.loadLibrary (libxhl.so on the device).
	 */
	public static final String LIBRARY_NAME = "xhl";

	/**
	 * Loads the native library. Must run before any native call of the library; XHL does it when
	 * its class is first used.
	 */
	public static void loadLibrary() {
		System.loadLibrary(LIBRARY_NAME);
	}

	/// Version of the library, as text
	public final static native String jgetVersion();
	/// Enumerates the devices on every bus. The callback object is a CallBackEnumerate; it is
	/// called before this returns. Returns an XHL_ErrorCode value.
	public final static native int jenumerate(Object callBackEnumerate);
	/// Number of devices known to the library
	public final static native int jgetDeviceCount();
	/// Native handle of the device at this index
	public final static native long jgetDevice(int index);
	/// Reads again the list of network adapters
	public final static native void jrefreshNetworksList();
}

package com.gartaro.xhl.declaration;

/**
 * Every call takes the Wi-Fi interface handle. Modes travel as their int codes.
 */
public class NativeWifiInterface {

	/******************************************
	 * methods
	 ******************************************/
	public static final native String jGetCurrentAccessPoint(long cPtr);
	/**
	 * The list is a java.util.List of String that the native side fills in place.
	 */
	public static final native void jGetListAccessPoint(long cPtr, Object accessPointList);
	public static final native int jGetWifiMode(long cPtr);
	public static final native boolean jJoinAccessPoint(long cPtr, String ssid, String key, boolean dhcp);
	public static final native boolean jSetWifiMode(long cPtr, int wifiMode);


}

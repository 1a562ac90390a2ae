/*
 * Declares static native entry points for a USB bus created from an Android object. The bus can be
 * cleared, and USB transfers are reported as added, arrived or left, keyed by path.
 */
package com.gartaro.xhl.declaration;

public class NativeAndroidUsbBus {
	public static final native long jcreateUsbBus(Object context);
	public static final native void jclearUsbBusInstance();
	public static final native void jaddAndroidUsbTransfert(long cppPtr, Object connection, String deviceSerial, String path);
	public static final native void jandroidUsbTransfertArrive(long cppPtr, Object connection, String deviceSerial, String path);
	public static final native void jandroidUsbTransfertLeft(long cppPtr, String path);
}

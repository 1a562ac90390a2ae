/*
 * Native queries on a network handle: its name, loopback and UPnP flags, public and local
 * addresses, mask, broadcast address, and whether a destination handle can be reached.
 */
package com.gartaro.xhl.declaration;

public class NativeNetwork {

	/******************************************
	 * methods
	 ******************************************/
	public static final native String jgetName(long cPtr);
	public static final native boolean jisLoopBack(long cPtr);
	public static final native boolean jhasUpnp(long cPtr);
	public static final native long jgetPublicIp(long cPtr);
	public static final native long jgetAddress(long cPtr);
	public static final native long jgetNetworkMask(long cPtr);
	public static final native long jgetNetworkBordcastAddress(long cPtr);
	public static final native boolean jisReachable(long cPtr,long destination);
	/**
	 * Takes no handle; the only argument is the https flag.
	 */
	public static final native boolean jisXhlNicolaudiegroupComReachable(boolean https);


}

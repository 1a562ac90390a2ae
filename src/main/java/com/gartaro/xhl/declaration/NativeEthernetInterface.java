/*
 * Static native calls that test an Ethernet interface's network connection and read, change or
 * release its IP configuration. The setters and jcanModifyIpConf take an int type code, and each
 * setter reports success as a boolean. The mask and local network address are returned as longs.
 */
package com.gartaro.xhl.declaration;

public class NativeEthernetInterface {

	/******************************************
	 * methods
	 ******************************************/
	public static final native boolean jcheckNetworkConnection(long cPtr);
	/**
	 * All arguments are primitives passed by value, so the returned boolean is the only result the
	 * caller gets back from this call.
	 */
	public static final native boolean jgetIpConf(long cPtr, boolean dhcp, boolean autoDns,long ip, long netmask, long gateway, long dnsServer);
	public static final native void jgetIpConfUsedField(long cPtr, boolean ip, boolean netmask, boolean gateway, boolean dns);
	/**
	 * Returns the configuration as one Object, which the caller must cast.
	 */
	public static final native Object jgetIpConfAsArray(long cPtr);
	public static final native boolean jsetIpConf(long cPtr, int type, boolean dhcp, boolean autoDns,long ip, long netmask, long gateway,long dnsServer);
	/**
	 * Unlike jsetIpConf, this takes no dnsServer. It takes two int arrays instead.
	 */
	public static final native boolean jsetIpConfWithHandles(long cPtr, int type, boolean dhcp, boolean autoDns,long ip, long netmask, long gateway,int[] okHandles, int[] ipErrorHandles);
	public static final native boolean jisGetCurrentIpConfSupported(long cPtr);
	public static final native boolean jreleaseDhcp(long cPtr);
	public static final native boolean jisDhcpReleaseSupported(long cPtr);
	public static final native boolean jcanModifyIpConf(long cPtr, int type);
	public static final native long jgetNetworkMask(long cPtr);
	public static final native long jgetLocalNetworkAddress(long cPtr);
   
}

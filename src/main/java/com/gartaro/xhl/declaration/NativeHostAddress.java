/*
 * Native calls that build host addresses from four bytes, from an int or from a host name, then
 * query, format or change their port. Each construction call returns a long handle that the other
 * methods take as cPtr.
 */
package com.gartaro.xhl.declaration;

import java.util.ArrayList;

public class NativeHostAddress {

	/******************************************
	 * methods
	 ******************************************/
   public static final native boolean jisValid(long cPtr);
   public static final native boolean jisIpv6(long cPtr);
   public static final native boolean jisIpv4(long cPtr);
	public static final native void jsetPort(long cPtr,int port);
	public static final native int jgetPort(long cPtr);
	/**
	 * Java bytes are signed, so a value of 200 for any ck argument must be passed as (byte)200,
	 * which is -56.
	 */
	public static final native void jassignFrom1(long cPtr, byte ck1,byte ck2,byte ck3,byte ck4);
	public static final native void jassignFrom2(long cPtr, int address);
	public static final native String jtoString(long cPtr);
	public static final native boolean jisLoopbackAddress(long cPtr);
	public static final native int jtoIPv4Address(long cPtr);
	public static final native long jgetHostByName(String name);
	/**
	 * Generics are erased, so no check at runtime makes sure the list elements are Long until each
	 * one is read.
	 */
	public static final native ArrayList<Long> jgetHostsByName(String name);
	public static final native long jXHL_HostAddress1(byte ck1,byte ck2,byte ck3,byte ck4);
	public static final native long jXHL_HostAddress2(int address);
   
}

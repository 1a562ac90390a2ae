/*
 * Static native calls on a dongle handle, grouped by the comments below into licence code, product
 * code and firmware calls. Every method takes the handle first. The JVM binds each call to native
 * code only after the library is loaded, so calling earlier throws UnsatisfiedLinkError.
 */
package com.gartaro.xhl.declaration;

public class NativeDongleInterface {

	/************************************************
	 * methods
	 ************************************************/

	// Licence Management
	public static final native long jgetNapCode(long cPtr);

	public static final native void jaddFlagToNapCode(long cPtr, long flag);

	public static final native boolean jnapDmxBug(long cPtr);

	public static final native boolean jnapShowBug1(long cPtr);

	public static final native boolean jnapShowBug2(long cPtr);

	public static final native int jgetMaxArtNetAutorized(long cPtr);

	// Product Code Management
	public static final native boolean jhasProductCode(long cPtr);

	public static final native long jgetHwNapCode(long cPtr);

	public static final native long jgetHwProductCode(long cPtr);

	public static final native int jgetProductCode(long cPtr);

	public static final native String jgetProductName(long cPtr);

	public static final native boolean jeraseProductCode(long cPtr);

	// Firmware Management
	public static final native boolean jdestroyFirmware(long cPtr);

	public static final native long jgetSerialNumber(long cPtr);

	/**
	 * A short can hold any unsigned 8-bit value from 0 to 255, which a signed byte would show as
	 * negative above 127.
	 */
	public static final native short jgetUint8SoftwareVersion(long cPtr);

   
}

/*
 * Static native calls on a DMX universe handle that read or change its I/O mode, send and receive
 * DMX frames, and report its channel count and tuning; calling any of them before the native
 * library is loaded throws UnsatisfiedLinkError.
 */
package com.gartaro.xhl.declaration;

public class NativeDmxUniverse {

	/******************************************
	 * methods
	 ******************************************/
	public static final native int jgetIoMode(long cPtr);
	public static final native boolean jisIoModeSupported(long cPtr,int mode);
	public static final native boolean jsetIoMode(long cPtr,int mode);
	public static final native boolean jsendDmx(long cPtr,long dmxframes);
	public static final native boolean jreceiveDmx(long cPtr,long dmxframes);
	public static final native long jgetChannelCount(long cPtr);
	public static final native long jgetTuning(long cPtr);
	public static final native boolean jisSuportDmxTuning(long cPtr);
}

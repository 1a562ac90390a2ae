/*
 * Native calls that create a step from a handle, set its values and wait time, and delete it.
 */
package com.gartaro.xhl.declaration;

public class NativeNsaStep {

	/******************************************
	 * methods
	 ******************************************/
	public static final native long jCreateStep(long cPtr);
	public static final native void jDeleteStep(long cPtr);
	/**
	 * The flag for the wait-time unit is passed here with the values, not in jSetWaitTime.
	 */
	public static final native void jSetValues(long cPtr, int[] values,	boolean waitTimeIsInSeconds);
	public static final native void jSetWaitTime(long cPtr,long WaitTime);   


}

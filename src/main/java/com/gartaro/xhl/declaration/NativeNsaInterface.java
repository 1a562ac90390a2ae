/*
 * Native calls on an NSA interface handle that create a scene index, write or check a show, and
 * report its capacity limits as ints.
 */
package com.gartaro.xhl.declaration;

public class NativeNsaInterface {
	
	/******************************************
	 * methods
	 ******************************************/
	public static final native long jCreateSceneIndex(long cPtr);
	public static final native boolean jWriteShow(long cPtr,long show);
	public static final native boolean jCheckShow(long cPtr,long nsafile);
	public static final native int jGetMaxZoneCount(long cPtr);
	public static final native int jGetMaxChannelCount(long cPtr);
	public static final native int jGetMaxSceneCount(long cPtr);
	public static final native int jGetMaxTimeTriggerCount(long cPtr);
	/**
	 * Unlike the other limits, the step maximum depends on the channel and time-trigger counts
	 * passed, so a value read for one pair of counts does not hold for another.
	 */
	public static final native int jGetMaxStepCount(long cPtr, int channelsCount, int timeTriggerCount);
	public static final native int jGetMaxStepCountInsideScene(long cPtr);
	public static final native boolean jIsConditionPortMaskAvailable(long cPtr);

}

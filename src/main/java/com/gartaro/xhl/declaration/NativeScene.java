/*
 * Native getters and setters on a scene handle: next-scene link, jumped flag, time triggers, name,
 * picture, port trigger and loop count. Other calls read channel values at an index, duration,
 * memory size and validity, and two separate calls delete the scene. Indexes, counts and sizes
 * cross as longs, the next-scene index is an int, and port trigger and loop count are shorts.
 */
package com.gartaro.xhl.declaration;

public class NativeScene {

	/******************************************
	 * methods
	 ******************************************/
	public static final native boolean jgetUseNextScene(long cPtr);
	public static final native void jsetUseNextScene(long cPtr,boolean useNextSceneFlag);
	public static final native long jgetTimeTriggerCount(long cPtr);
	public static final native void jremoveTimeTriger(long cPtr,long timeTrigerPtr);
	public static final native boolean jisJumpedScene(long cPtr);
	public static final native void jsetJumpedScene(long cPtr,boolean jumpedSceneFlag);
	public static final native void jsetTimeTrigger(long cPtr,long ttList,long index);
	/**
	 * Time triggers are addressed by a long index and returned as a long handle. jremoveTimeTriger
	 * takes such a handle, not an index.
	 */
	public static final native long jgetTimeTriger(long cPtr,long index);
	public static final native void jaddTimeTriger(long cPtr,long timeTrigerPtr);
	public static final native String jgetName(long cPtr);
	public static final native void jsetName(long cPtr, String name);
	public static final native void jdeleteAndCleanContents(long cPtr);
	public static final native long jgetDurationCycle(long cPtr);
	public static final native boolean jisValid(long cPtr);
	public static final native long jgetPicture(long cPtr);
	public static final native void jsetPicture(long cPtr,long picture);
	public static final native long jgetValueAt(long cPtr,long index,long chanel);
	public static final native void jgetValuesAt(long cPtr,long index,long valuesPtrPtr);
	public static final native void jdeleteScene(long cPtr);
	public static final native int jgetNextSceneIndex(long cPtr);
	public static final native void jsetNextSceneIndex(long cPtr,int index);
	public static final native long jgetMemorySize(long cPtr);
	public static final native short jgetPortTriger(long cPtr) ;
	public static final native void jsetPortTriger(long cPtr,short port);
	/**
	 * A short ranges from -32768 to 32767, so casting a loop count of 40000 gives (short)40000,
	 * which is -25536.
	 */
	public static final native void jsetLoopCount(long cPtr, short loopCount);
	public static final native short jgetLoopCount(long cPtr);
   
}

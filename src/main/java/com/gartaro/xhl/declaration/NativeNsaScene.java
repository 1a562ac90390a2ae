/*
 * Native calls that create a scene from a handle and a scene index, set its name, loop count and
 * stop-at-end flag, append step handles, and delete it.
 */
package com.gartaro.xhl.declaration;

public class NativeNsaScene {

	/******************************************
	 * methods
	 ******************************************/
	public static final native long jCreateScene(long cPtr, long sceneIndex);
	public static final native void jSetName(long scenePtr, String name);
	public static final native void jDeleteScene(long cPtr);
	public static final native void jAddStep(long cPtr, long step);
	public static final native void jSetLoopCount(long cPtr, int n);
	public static final native void jSetStopAtEnd(long cPtr, boolean b);  

}

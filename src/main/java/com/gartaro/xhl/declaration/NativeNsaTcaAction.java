/*
 * Native calls that create a start-scene action for a scene handle, with a flag for interrupting
 * the current scene, and delete an action.
 */
package com.gartaro.xhl.declaration;

public class NativeNsaTcaAction {	

	/******************************************
	 * methods
	 ******************************************/
	public static final native long jDeleteTcaAction(long cPtr);
	public static final native long jNsaTcaActionStartScene(long cPtr, long scene, boolean interruptCurrentScene);
  

}

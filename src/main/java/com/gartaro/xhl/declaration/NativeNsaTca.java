/*
 * Native calls that create a TCA from a handle, name it, attach condition, action and trigger
 * handles one at a time or together, and delete it. Every attached part is passed as a long
 * handle.
 */
package com.gartaro.xhl.declaration;

public class NativeNsaTca {

	/******************************************
	 * methods
	 ******************************************/
	public static final native long jNsaTca(long cPtr);
	public static final native void jSetName(long cPtr, String name);
	public static final native void jDeleteTca(long cPtr);
	public static final native void jAddCondition(long cPtr, long nsatcacondition);
	public static final native void jAddAction(long cPtr, long nsatcaaction);
	public static final native void jAddTrigger(long cPtr, long nsatcatrigger);
	public static final native void jAddTriggerConditionAction(long cPtr, long nsatcatrigger, long nsatcacondition, long nsatcaaction);
	/**
	 * The three longs after cPtr are a start trigger, an end trigger and an action, in that order.
	 */
	public static final native void jAddNextSceneTca(long cPtr, long startScenetrigger, long endsceneTrigger, long nextSceneaction);

}

/*
 * Native calls on a remote-control handle. They start and stop control, add and remove listeners,
 * list supported events and properties, emit all status values, send events, read a remote file
 * into a file handle and trigger a scene.
 */
package com.gartaro.xhl.declaration;

public class NativeRemoteControlInterface {
	
	/******************************************
	 * methods
	 ******************************************/
	public static final native boolean jisRemoteControlStarted(long cPtr);
	public static final native boolean jstartRemoteControling(long cPtr);
	/**
	 * Stopping takes a port trigger mask, as jtrigerScene does.
	 */
	public static final native void jstopRemoteControling(long cPtr,int portTrigerMask);
	public static final native void jremoveListener(long cPtr,long xhlremoteControlListener);
	/**
	 * The listener is typed as Object. jremoveListener takes a long, the same type this call
	 * returns.
	 */
	public static final native long jaddListener(long cPtr,Object xhlremoteControlListener);
	public static final native long jgetSupportedEvent(long cPtr);
	public static final native long jgetSupportedEventType(long cPtr, String eventName);
	public static final native long jgetSupportedProperties(long cPtr);
	public static final native void jemitAllStatusValues(long cPtr);
	/**
	 * value is a short, so only -32768 to 32767 can be sent.
	 */
	public static final native boolean jsendEvent(long cPtr, String eventName, int instance, short value);
	public static final native boolean jreadRemoteFile(long cPtr,String path,long file);
	public static final native boolean jtrigerScene(long cPtr,int scene,long startStartMillis,int loop,int portTrigerMask,long usingPageIndex);

}

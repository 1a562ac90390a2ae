/*
 * Native calls on a show handle. They add custom files from a buffer handle, set and read the
 * first channel and channel count, reach channel settings and the time and port trigger lists,
 * mark channel ranges as high precision, report scene count and memory size, and delete the show.
 */
package com.gartaro.xhl.declaration;

public class NativeShow {

	/******************************************
	 * methods
	 ******************************************/
	public static final native void jaddCustomFile1(long cPtr,String fileName,long buffer);
	/**
	 * Works like jaddCustomFile1 but also takes an interval in seconds as a double. The names
	 * differ, so the two are not overloads.
	 */
	public static final native void jaddCustomFile2(long cPtr,String fileName,long buffer,double intervalleInSecond);
	public static final native long jgetSceneCount(long cPtr);
	public static final native void jdeleteShow(long cPtr);
	/**
	 * The first channel is set here as an int but read back as a long by jgetFirstChannel.
	 */
	public static final native void jsetFisrtChannel(long cPtr,int firstChanel);
	public static final native long jchannelSetting(long cPtr,long firstChanel);
	public static final native void jsetChannelsCount(long cPtr,long value);
	public static final native long jgetChannelsCount(long cPtr);
	public static final native long jgetTimeTrigerList(long cPtr);
	public static final native long jgetPortTrigerList(long cPtr);
	public static final native void jdeleteAndCleanContents(long cPtr);
	public static final native long jgetFirstChannel(long cPtr);
	/**
	 * A range is given by its first channel and size, and jremoveHighPrecisionChannel takes the
	 * same pair.
	 */
	public static final native void jaddHighPrecisionChannel(long cPtr,long firstChanel,long size);
	public static final native void jremoveHighPrecisionChannel(long cPtr,long firstChanel,long size);
	public static final native long jgetMemorySize(long cPtr);
   
}

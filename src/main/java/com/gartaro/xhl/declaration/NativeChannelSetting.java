/*
 * Declares static native getters and setters for one channel's flags: red, green, blue, dimmer,
 * fade and three unused flags. Each takes the channel object's handle.
 */
package com.gartaro.xhl.declaration;

public class NativeChannelSetting  {
	
	public final static native boolean jisBlue(long objectCpp);

	
	public final static native boolean jisDimmer(long objectCpp);

	
	public final static native boolean jisFade(long objectCpp);
	

	public final static native boolean jisGreen(long objectCpp);

	
	/**
	 * The three unused flags still get their own getters and setters, so every flag is read and
	 * written the same way.
	 */
	public final static native boolean jisNotused0(long objectCpp);

	
	public final static native boolean jisNotused1(long objectCpp);

	
	public final static native boolean jisNotused2(long objectCpp);

	
	public final static native boolean jisRed(long objectCpp);

	
	public final static native void jsetBlue(long objectCpp, boolean isBlue);

	
	/**
	 * Takes the channel type as one integer code, unlike the other setters, which each change one
	 * boolean flag.
	 */
	public final static native void jsetChannelType(long objectCpp, int type);

	
	public final static native void jsetDimmer(long objectCpp, boolean isDimmer);

	
	public final static native void jsetFade(long objectCpp, boolean isFade);

	
	public final static native void jsetGreen(long objectCpp, boolean isGreen);

	
	public final static native void jsetNotused0(long objectCpp, boolean isNotused0);

	
	public final static native void jsetNotused1(long objectCpp, boolean isNotused1);

	
	public final static native void jsetNotused2(long objectCpp, boolean isNotused2);

	
	public final static native void jsetRed(long objectCpp, boolean isRed);
}

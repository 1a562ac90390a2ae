package com.gartaro.xhl.declaration;

/**
 * Three constructors: no argument, an hour as char, or an hour and a minute as int. The sun
 * helpers take no handle.
 */
public class NativeTtEveryDaySpecificHour {
	
	/******************************************
	 * methods
	 ******************************************/
	public static final native long jTtEveryDaySpecificHour1();
	public static final native long jTtEveryDaySpecificHour2(char hour);
	public static final native long jTtEveryDaySpecificHour3(int hour,int minute);
	public static final native char jgetTriggerHour(long cPtr);
	public static final native void jsetTriggerHour1(long cPtr,char hour);
	public static final native void jsetTriggerHour2(long cPtr,int hour,int minute);
	public static final native int jBeforeSunset(int offsetMinutes,int hour);
	public static final native int jAfterSunset(int offsetMinutes,int hour);
	public static final native int jBeforeSunrise(int offsetMinutes,int hour);
	public static final native int jAfterSunrise(int offsetMinutes,int hour);
	public static final native void jsetSunHourMode(long cPtr,int sunHourMode);
	public static final native int jgetSunHourMode(long cPtr);
   
}

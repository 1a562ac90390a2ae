package com.gartaro.xhl.declaration;

/**
 * Three constructors: no argument, a day and an hour as chars, or a day, month, hour and minute as
 * int.
 */
public class NativeTtSpecificDaySpecificHour {
	
	/******************************************
	 * methods
	 ******************************************/
	public static final native long jTtSpecificDaySpecificHour1();
	public static final native long jTtSpecificDaySpecificHour2(int day,int month,int hour,int minute);
	public static final native long jTtSpecificDaySpecificHour3(char day,char hour);
	public static final native char jgetTriggedDay(long cPtr);
	public static final native void jsetTriggerDay(long cPtr,char triggerDay);
   
}

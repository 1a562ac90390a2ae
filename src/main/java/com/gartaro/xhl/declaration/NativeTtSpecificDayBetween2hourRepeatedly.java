package com.gartaro.xhl.declaration;

/**
 * Created by the no-argument call. The day is then read and set as an unsigned 16-bit char on the
 * returned long.
 */
public class NativeTtSpecificDayBetween2hourRepeatedly {
	
	/******************************************
	 * methods
	 ******************************************/
	public static final native long jTtSpecificDayBetween2hourRepeatedly();
	public static final native char jgetTriggedDay(long cPtr);
	public static final native void jsetTriggerDay(long cPtr,char triggerDay);
   
}

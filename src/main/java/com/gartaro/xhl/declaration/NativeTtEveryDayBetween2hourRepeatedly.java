package com.gartaro.xhl.declaration;

/**
 * Created by the no-argument call. Hours are then read and set as unsigned 16-bit chars on the
 * returned long.
 */
public class NativeTtEveryDayBetween2hourRepeatedly {
	
	/******************************************
	 * methods
	 ******************************************/
	public static final native long jTtEveryDayBetween2hourRepeatedly();
	public static final native char jgetEndingHour(long cPtr);
	public static final native void jsetEndingHour(long cPtr,char endingHour);
	public static final native char jgetRepeatHour(long cPtr);
	public static final native void jsetRepeatHour(long cPtr,char repeatHour);
	public static final native char jgetStartingHour(long cPtr);
	public static final native void jsetStartingHour(long cPtr,char startingHour);
   
}

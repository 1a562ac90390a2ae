/*
 * Native calls that create a repeating time trigger with no arguments and get or set its starting
 * and ending days. The days are chars, which hold unsigned 16-bit values from 0 to 65535.
 */
package com.gartaro.xhl.declaration;

public class NativeTtBetween2dayBetween2hourRepeatedly {
	
	/******************************************
	 * methods
	 ******************************************/
	public static final native long jTtBetween2dayBetween2hourRepeatedly();
	public static final native char jgetEndingDay(long cPtr);
	public static final native void jsetEndingDay(long cPtr,char endingDay);    
	public static final native char jgetStartingDay(long cPtr);
	public static final native void jsetStartingDay(long cPtr,char startingDay);
   
}

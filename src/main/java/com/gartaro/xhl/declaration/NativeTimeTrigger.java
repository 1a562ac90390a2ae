/*
 * Two native encoders that pack minute and hour, or iteration and day, into one 16-bit char. Each
 * takes the smaller unit first.
 */
package com.gartaro.xhl.declaration;

public class NativeTimeTrigger {
	
	/******************************************
	 * methods
	 ******************************************/
	public static final native char jtoCodedHour(char minute,char hour);
	public static final native char jtoCodedDay(char iteration,char day);
   
}

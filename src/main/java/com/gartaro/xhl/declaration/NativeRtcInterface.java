/*
 * Three native reads on a clock handle: latitude and longitude as doubles, and time zone as an
 * int.
 */
package com.gartaro.xhl.declaration;

public class NativeRtcInterface {
	public static final native double jgetLatitude(long cPtr);
	public static final native double jgetLongitude(long cPtr);
	public static final native int jgetTimeZone(long cPtr);   


}

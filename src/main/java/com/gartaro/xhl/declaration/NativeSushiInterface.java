/*
 * Native calls on a Sushi peer handle. They read software stats, licence type, hardware UID, GFS
 * entries and a series of times and dates as longs. Other calls update, format, write or clear
 * them. Results typed as Object must be cast by the caller.
 */
package com.gartaro.xhl.declaration;

public class NativeSushiInterface {

	/******************************************
	 * methods
	 ******************************************/
	public static final native Object jgetSoftwareStats(long peer);
	public static final native Object jgetGfsSoftwareDateLicence(long peer);
	public static final native long jgetGfsCount(long peer);
	public static final native long jgetTrialTime(long peer);
	public static final native long jgetPendingDate(long peer);
	public static final native long jgetOpenTime(long peer);
	public static final native long jgetPowerUpTime(long peer);
	public static final native long jgetPowerOnTime(long peer);
	public static final native long jgetOffLineAuthorisedTime(long peer);
	public static final native long jgetTgfsMemorySizeUsed(long peer);
	public static final native long jgetTgfsMemorySizeAvaible(long peer);
	public static final native int jgetLicenseType(long peer);
	public static final native long jgetLastDasServerDate(long peer);
	public static final native long jgetLastDasPcDate(long peer);
	public static final native long jgetEstimatedCurrentDate(long peer);
	public static final native String jgetHardwareUID(long peer);
	public static final native boolean jupdateSushiTGFS(long peer);
	/**
	 * jreadGfs returns a long, while jreadGfsAt, given the same kind of param, returns an Object.
	 */
	public static final native long jreadGfs(long peer,long param);
	public static final native Object jreadGfsAt(long peer,long param);
	public static final native Object jreadAllGfs(long peer);
	public static final native Object jformatGFS(long peer,int flags);
	/**
	 * gfsList is an Object array, so the element types are not checked at compile time.
	 */
	public static final native boolean jwriteTGFS(long peer,Object[] gfsList);
	public static final native boolean jupdateServerDate(long peer);
	public static final native boolean jupdatePcDate(long peer);
	/**
	 * Returns only a boolean success flag.
	 */
	public static final native boolean jrazAllTimes(long peer);

   
}

/*
 * Static native calls that need no handle. They return the country, a clock value as a double,
 * machine and owner identifiers and machine info as strings, and set an asset manager passed as an
 * Object.
 */
package com.gartaro.xhl.declaration;

public class NativeSystem {

	/******************************************
	 * methods
	 ******************************************/
	public static final native String jgetCountry();
	public static final native double jgetDasClock();
	public static final native String jgetHachedMachineUID();
	public static final native double jsetAssetManager(Object assetManager);
	public static final native String jgetMachineUID();
	public static final native String jgetOwnerName();
	public static final native String jgetMachineInfo();


}

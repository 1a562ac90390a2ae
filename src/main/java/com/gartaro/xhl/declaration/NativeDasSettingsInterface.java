/*
 * Declares static native functions for a device's settings store, addressed by a long handle.
 * Settings are counted and fetched by item or index. Name and password are read and written as
 * strings. Reload, restore-defaults and store each return a boolean result.
 */
package com.gartaro.xhl.declaration;

public class NativeDasSettingsInterface {
	
	/// get number of settings
	public final static native long jgetSettingsCount(long jDasSettingsInterface);
	
	/// get number of settings
	public final static native int jgetSettingsCountAsInt(long jDasSettingsInterface);
	
	/// get setting item
	public final static native long jgetSettingItem(long jDasSettingsInterface, long item);
	
	/// get setting with index
	public final static native long jgetSettingItemWithIndex(long jDasSettingsInterface, int index);

	/**
	 * Name and password each have a getter and setter that take and return plain strings.
	 */
	public final static native String jgetName(long jDasSettingsInterface);

	public final static native String jgetPassword(long jDasSettingsInterface);
    
    /**
     * Reload and store are separate calls, so setter changes are only persisted through
     * jstoreSettings.
     */
    public final static native boolean jreloadSettings(long jDasSettingsInterface);

	public final static native boolean jrestoreDefaultSettings(long jDasSettingsInterface);

	public final static native void jsetName(long jDasSettingsInterface, String name);

	public final static native void jsetPassword(long jDasSettingsInterface, String password);

   /**
    * Returns a boolean, as reload and restore do.
    */
   public final static native boolean jstoreSettings(long jDasSettingsInterface);
    

}

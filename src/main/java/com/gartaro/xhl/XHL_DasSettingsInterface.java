/*
 * Exposes a device's settings by forwarding every call to NativeDasSettingsInterface with the
 * jinterface handle held by XHL_Interface. Items are fetched by index and each result is wrapped
 * in a new XHL_SettingItem, while the boolean methods pass through the native result for
 * reloading, restoring defaults and storing.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeDasSettingsInterface;

public class XHL_DasSettingsInterface extends XHL_Interface {

	public XHL_DasSettingsInterface(long jinterface) {
		super(jinterface);
	}

	public String getName() {
		return NativeDasSettingsInterface.jgetName(jinterface);
	}

	public String getPassword() {
		return NativeDasSettingsInterface.jgetPassword(jinterface);
	}

	public XHL_SettingItem getSettingItemWithIndex(int aIndex) {
		long jItem = NativeDasSettingsInterface.jgetSettingItemWithIndex(jinterface, aIndex);
		// A new wrapper is created on every call, even for the same index.
		return new XHL_SettingItem(jItem);
	}

	public int getSettingsCountAsInt() {
		return NativeDasSettingsInterface.jgetSettingsCountAsInt(jinterface);
	}

	public boolean reloadSettings() {
		return NativeDasSettingsInterface.jreloadSettings(jinterface);
	}

	public boolean restoreDefaultSettings() {
		return NativeDasSettingsInterface.jrestoreDefaultSettings(jinterface);
	}

	public void setName(String aNewName) {
		NativeDasSettingsInterface.jsetName(jinterface, aNewName);
	}

	public void setPassword(String aNewPassword) {
		NativeDasSettingsInterface.jsetPassword(jinterface, aNewPassword);
	}

	public boolean storeSettings() {
		return NativeDasSettingsInterface.jstoreSettings(jinterface);
	}

}

/*
 * Native accessors on a setting item handle. They read its name, category, hint, enabled state,
 * ID, property type, value, range limits and allowed values. Setters cover the enabled flag, the
 * allowed value, and a boolean or int value. These methods are declared static public final, the
 * same modifiers as elsewhere in a different order.
 */
package com.gartaro.xhl.declaration;

public class NativeSettingItem {

	/************************************************
	 * methods
	 ************************************************/
	static public final native String jXHLSettingItemGetName(long cPtr);

	static public final native String jXHLSettingItemGetCategoryName(long cPtr);

	static public final native String jXHLSettingItemGetHint(long cPtr);

	static public final native boolean jXHLSettingItemIsEnabled(long cPtr);

	static public final native void jXHLSettingItemSetEnabled(long cPtr, boolean enabled);

	static public final native boolean jXHLSettingItemIsInRange(long cPtr);

	static public final native long jXHLSettingItemGetMaxValue(long cPtr);

	static public final native long jXHLSettingItemGetMinValue(long cPtr);

	/**
	 * Returns a plain Object that the caller must cast. jXHLSettingItemGetAllowedValue returns a
	 * single long instead.
	 */
	static public final native Object jXHLSettingItemGetAllowedValues(long cPtr);

	static public final native long jXHLSettingItemGetAllowedValue(long cPtr);

	static public final native boolean jXHLSettingItemIsAllowedValue(long cPtr);

	static public final native int jXHLSettingItemGetValue(long cPtr);

	/**
	 * The int type code returned here lets a caller choose between the boolean and int setters
	 * below.
	 */
	static public final native int jXHLSettingItemGetPropertyType(long cPtr);

	static public final native int jXHLSettingItemGetID(long cPtr);

	static public final native void jXHLSettingItemSetAllowedValue(long cPtr, long value);

	static public final native void jXHLSettingItemSetBoolValue(long cPtr, boolean value);

	static public final native void jXHLSettingItemSetIntValue(long cPtr, int value);

   
}

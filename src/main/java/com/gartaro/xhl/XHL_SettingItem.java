package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeSettingItem;

import java.util.ArrayList;

/**
 * This interface allow you to manage some setting in a video box based on
 * categories.
 * 
 * @see XHL_SettingsInterface
 */
public class XHL_SettingItem {

    /**
     * Public and mutable. Every method reads the handle at call time, so assigning a new value
     * makes this wrapper act on a different native item.
     */
    public long handle;

    public XHL_SettingItem(long handle) {
        this.handle = handle;
    }

    /**
     * Get list of available settings' values
     * 
     * @return An array list of available settings' values (null if all value
     *         (between min and max) are accepted).
     */
    public ArrayList<String> getAllowedValues() {
        // The native call returns an untyped Object, which is checked before the cast.
        Object res = NativeSettingItem.jXHLSettingItemGetAllowedValues(handle);
        if (res == null)
            return null;

        // A null result or one that is not an ArrayList both give null. Callers therefore cannot
        // tell "every value between min and max is accepted" apart from an unexpected result. The
        // element cast is unchecked, so a non-String element only fails where it is read as a
        // String.
        if (res instanceof ArrayList<?>) {
            @SuppressWarnings("unchecked")
            ArrayList<String> rtn = (ArrayList<String>) res;
            return rtn;
        }
        return null;
    }

    /**
     * Get name of the category where this setting is (for list view).
     * 
     * @return Category's name.
     */
    public String getCategoryName() {
        return NativeSettingItem.jXHLSettingItemGetCategoryName(handle);
    }

    /**
     * Get hint of this setting.
     * 
     * @return Hint of this setting.
     */
    public String getHint() {
        return String.valueOf(NativeSettingItem.jXHLSettingItemGetHint(handle));
    }

    /**
     * Get ID of this setting. Useful to avoid conflict between name of settings
     * (when a setting item is send by a user, he might change its name, ID
     * doesn't change whatever name or position of an item).
     * 
     * @return ID of this setting
     */
    public Integer getID() {
        return NativeSettingItem.jXHLSettingItemGetID(handle);
    }

    /**
     * Get maximum value of this setting.
     * 
     * @return Maximum value of this setting.
     */
    public XHL_Variant getMaxValue() {
        long ptr = NativeSettingItem.jXHLSettingItemGetMaxValue(handle);
        // Each call wraps the returned pointer in a new XHL_Variant.
        return new XHL_Variant(ptr);
    }

    /**
     * Get minimum value of this setting.
     * 
     * @return Minimum value of this setting
     */
    public XHL_Variant getMinValue() {
        long ptr = NativeSettingItem.jXHLSettingItemGetMinValue(handle);
        return new XHL_Variant(ptr);
    }

    /**
     * Get name of setting (for list view).
     * 
     * @return Name of this setting.
     */
    public String getName() {
        return NativeSettingItem.jXHLSettingItemGetName(handle);
    }

    /**
     * Get property type of this setting.
     * 
     * @return Property type of this setting.
     */
    public VariantTypeEnum getPropertyType() {
        NativeSettingItem.jXHLSettingItemGetPropertyType(handle);
        return new VariantTypeEnum(NativeSettingItem.jXHLSettingItemGetPropertyType(handle));
    }

    /**
     * Get value of this setting.
     * 
     * @return Value of this setting.
     */
    public Integer getValue() {
        return NativeSettingItem.jXHLSettingItemGetValue(handle);
    }

    /**
     * Tell if value of this setting is allowed.
     * 
     * @return True, if value of this setting is allowed. Otherwise, false.
     */
    public Boolean isAllowedValue() {
        return NativeSettingItem.jXHLSettingItemIsAllowedValue(handle);
    }

    /**
     * Tell if this setting is enabled or disabled. To set enabled state, use
     * XHL_SettingItem.setEnabled().
     * 
     * @return True, if this setting is enabled. Otherwise, false.
     */
    public Boolean isEnabled() {
        return NativeSettingItem.jXHLSettingItemIsEnabled(handle);
    }

    /**
     * Tell if value of this setting respect minimum and maximum values.
     * 
     * @return True, if value of this setting respect minimum and maximum value.
     *         Otherwise, false.
     */
    public Boolean isInRange() {
        return NativeSettingItem.jXHLSettingItemIsInRange(handle);
    }

    /**
     * Set list of accepted value of this setting.
     * 
     * @param ptr
     *            A pointer to the list of allowed values. If allowed values is
     *            not specified the XHLSettingItem will be read only.
     * @return void
     */
    public void setAllowedValue(long ptr) {
        // ptr is a raw native pointer, passed on without any check on the Java side.
        NativeSettingItem.jXHLSettingItemSetAllowedValue(handle, ptr);
    }

    /**
     * Set boolean value.
     * 
     * @param value
     *            Value to set.
     * @return Void
     */
    public void setBoolValue(boolean value) {
        NativeSettingItem.jXHLSettingItemSetBoolValue(handle, value);
    }

    /**
     * Set enabled state of this setting.
     * 
     * @param value
     *            Enabled or disabled state to set.
     * @return Void
     */
    public void setEnabled(Boolean value) {
        NativeSettingItem.jXHLSettingItemSetEnabled(handle, value);
    }

    /**
     * Set int value.
     * 
     * @param value
     *            Value to set.
     * @return void
     */
    public void setIntValue(int value) {
        // Writes an int value through the native setter. setBoolValue() is the boolean
        // counterpart.
        NativeSettingItem.jXHLSettingItemSetIntValue(handle, value);
    }

    public XHL_Variant[] getAllowedValue() {
        return null;
    }
};

/*
 * Wraps a native Wi-Fi interface handle and forwards each call to a static native function in
 * NativeWifiInterface, passing the stored handle first. Modes cross the native boundary as integer
 * codes 0 to 3, which are mapped to and from the WifiMode enum. The access point list query passes
 * a fresh Java list for the native side to fill.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeWifiInterface;

import java.util.ArrayList;
import java.util.List;

public class XHL_WifiInterface {

    /**
     * The handle is stored unchecked, and every method passes it to native code.
     */
    public XHL_WifiInterface(long jWifiInterfaceObjectHandle) {
        this.jWifiInterfaceHandle = jWifiInterfaceObjectHandle;
    }

    public enum WifiMode {
        NONE(wifiModeIdentifierNONE),
        STATION(wifiModeIdentifierSTATION),
        ACCESS_POINT(wifiModeIdentifierACCESS_POINT),
        DUAL(wifiModeIdentifierDUAL);

        private WifiMode(int value) {
            mValue = value;
        }

        /**
         * Does a linear search over the four constants, so any code without a match, for example
         * 7, maps to NONE instead of failing.
         */
        private static WifiMode getByValue(int value) {
            for (WifiMode wifiModeValue : values()) {
                if (wifiModeValue.mValue == value)
                    return wifiModeValue;
            }
            return NONE;
        }

        // Value's
        private int mValue;
    }

    public String getCurrentAccessPoint() {
        return NativeWifiInterface.jGetCurrentAccessPoint(jWifiInterfaceHandle);
    }

    public List<String> getListAccessPoint() {
        ArrayList<String> list = new ArrayList<String>();
        // The native call fills this new empty list, and the list is then returned. If nothing is
        // added, the caller gets an empty list, never null.
        NativeWifiInterface.jGetListAccessPoint(jWifiInterfaceHandle, list);
        return list;
    }

    public WifiMode getWifiMode() {
        return WifiMode.getByValue(NativeWifiInterface.jGetWifiMode(jWifiInterfaceHandle));
    }

    public boolean joinAccessPoint(String ssid, String key, boolean dhcp) {
        return NativeWifiInterface.jJoinAccessPoint(jWifiInterfaceHandle, ssid, key, dhcp);
    }

    public boolean setWifiMode(WifiMode value) {
        // Sends the enum's integer code, so ACCESS_POINT sends 2 and DUAL sends 3.
        return NativeWifiInterface.jSetWifiMode(jWifiInterfaceHandle, value.mValue);
    }

    // Variables
    private long jWifiInterfaceHandle;

    // WifiInterface modes
    final static private int wifiModeIdentifierNONE = 0x00;
    final static private int wifiModeIdentifierSTATION = 0x01;
    final static private int wifiModeIdentifierACCESS_POINT = 0x02;
    final static private int wifiModeIdentifierDUAL = 0x03;
}

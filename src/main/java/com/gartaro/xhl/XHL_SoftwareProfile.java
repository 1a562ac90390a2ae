/*
 * Defines the policy a host application supplies by subclassing: yes/no answers on device
 * enumeration, partial opening, NAP tests, bus support and deletion, plus the Android Context and
 * UsbManager. The int-coded overloads turn an integer bus code into an XHL_Bus.BusType by matching
 * getValue(), fall back to BT_Unknown when nothing matches, then delegate to the abstract BusType
 * versions.
 */
package com.gartaro.xhl;

import android.content.Context;
import android.hardware.usb.UsbManager;

public abstract class XHL_SoftwareProfile {
    protected abstract boolean enumerateUsedDevice();
    protected abstract boolean enumerateWrongNapDevice();
    protected abstract boolean enumerateCloseAllDevices();

    protected abstract boolean canPartialOpenWrongDongleDevice();

    protected abstract boolean shouldPerformServerDataBaseNapTest();
    protected abstract boolean shouldPerformLocaldatabaseNapTest();

    protected abstract boolean getBusSupport(XHL_Bus.BusType bt);

    protected abstract boolean updateDeviceListOnManualChange(XHL_Bus.BusType bt);

    protected abstract boolean shouldBeDeletedByXHL();

    protected abstract Context getContext();

    protected abstract UsbManager getUsbManager();

    /**
     * When the answer for BT_DasUsb is true, this also creates the USB bus from getContext() and
     * getUsbManager(), so both must be usable at that point. A false answer, or any other bus
     * type, creates nothing.
     */
    private boolean getBusSupport(int bt){
        XHL_Bus.BusType busType = XHL_Bus.BusType.BT_Unknown;
        for (XHL_Bus.BusType eB : XHL_Bus.BusType.values()) {

            if(eB.getValue() == bt)
            {
                busType = eB;
                break;
            }
        }


        boolean ret = getBusSupport(busType);

        if(busType == XHL_Bus.BusType.BT_DasUsb && ret) {
            XHL_AndroidUsbBus.createUsbBus(getContext(), getUsbManager());
        }

        return ret;
    }
    protected boolean updateDeviceListOnManualChange(int bt){
        XHL_Bus.BusType busType = XHL_Bus.BusType.BT_Unknown;
        for (XHL_Bus.BusType eB : XHL_Bus.BusType.values()) {

            if(eB.getValue() == bt)
            {
                busType = eB;
                break;
            }
        }

        return updateDeviceListOnManualChange(busType);
    }

}

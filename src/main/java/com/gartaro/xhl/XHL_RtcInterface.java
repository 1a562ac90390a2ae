package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeRtcInterface;

/**
 * This interface provide some information of the dmx controller.
 */
public class XHL_RtcInterface extends XHL_Interface {

    /**
     * Only stores the handle in XHL_Interface. Each getter reads the native controller through the
     * inherited jinterface on every call, with no caching.
     */
    public XHL_RtcInterface(long jinterface) {
        super(jinterface);
    }

    /**
     * Get the latitude of the controller (based on GPS position).
     * 
     * @return the latitude.
     */
    public Double getLatitude() {
        return NativeRtcInterface.jgetLatitude(this.jinterface);
    }

    /**
     * Get the longitude of the controller (based on GPS position).
     * 
     * @return the longitude.
     */
    public Double getLongitude() {
        return NativeRtcInterface.jgetLongitude(this.jinterface);
    }

    /**
     * Get the time zone ID of the controller.
     * 
     * @return the ID of the time zone.
     */
    public Integer getTimeZone() {
        return NativeRtcInterface.jgetTimeZone(this.jinterface);
    }
}

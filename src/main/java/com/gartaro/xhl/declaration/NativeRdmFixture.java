/*
 * Native calls on an RDM fixture handle. They read its manufacturer, model, supported parameters,
 * start address and footprint, and set its identify state, label and start address. They also
 * update and read sensors and list status messages. jrdmFixture returns a new handle and takes no
 * argument.
 */
package com.gartaro.xhl.declaration;

import com.gartaro.xhl.Sensor;
import com.gartaro.xhl.StatusMessage;
import com.gartaro.xhl.XHL_RdmConstant;

import java.util.ArrayList;
import java.util.Set;

public class NativeRdmFixture {

    /**
     * Generics are erased, so the element types of this set and of the status list are checked
     * only when elements are read.
     */
    public static final native Set<XHL_RdmConstant.RdmPid> jgetSupportedParamList(long cPtr);

    public static final native String jgetManufacturer(long cPtr);

    public static final native int jgetModelId(long cPtr);

    public static final native String jgetModelDescription(long cPtr);

    public static final native boolean jisParamSupported(long cPtr, XHL_RdmConstant.RdmPid param);

    public static final native boolean jsetIdentifyState(long cPtr, boolean b);

    public static final native boolean jsetLabel(long cPtr, String label);

    public static final native boolean jsetStartAddress(long cPtr, int startAddress);

    public static final native int jgetStartAddress(long cPtr);

    public static final native int jgetFootPrint(long cPtr);

    public static final native long jrdmFixture();

    public static final native void jupdateSensorsDef(long cPtr);

    public static final native void jupdateSensorsVal(long cPtr);

    /**
     * A boxed Short may be null, and auto-unboxing a null Short throws NullPointerException.
     */
    public static final native Short jgetSensorCount(long cPtr);

    public static final native Sensor jgetSensor(long cPtr, int sensorNumber);

    public static final native ArrayList<StatusMessage> jgetStatusMessageList(long cPtr);
    
}

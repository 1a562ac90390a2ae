package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeXhl;

/**
 * Entry point of the library. libXHW() returns the single instance, which gives the devices known
 * to the library.
 */
public class XHL {

    /**
     * Error codes of the library. The integer is the code exchanged with native code; these
     * numbers must agree with the native library's, which is not available here.
     */
    public enum XHL_ErrorCode {
        XHL_Error_NoError(0),
        XHL_Error_UnknownError(1),
        XHL_Error_System_PermissionDenied(2),
        XHL_Error_XHL_InternalError(3),
        XHL_Error_XHL_InternalUsbError(4),
        XHL_Error_XHL_InternalUsbErrorPipe(5),
        XHL_Error_XHL_DeviceDisconnected(6),
        XHL_Error_XHL_TimeOut(7),
        XHL_Error_XHL_UsbTransferCanceled(8);

        private final int value;

        private XHL_ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps a native code to its constant, XHL_Error_UnknownError if none matches.
         */
        public static XHL_ErrorCode safeFromValue(int value) {
            for (XHL_ErrorCode e : XHL_ErrorCode.values()) {
                if (e.value == value)
                    return e;
            }
            return XHL_Error_UnknownError;
        }
    }

    /**
     * Type of a stand alone show, as given by the native side. Only the fallback for a code with
     * no constant is known on the Java side.
     */
    public enum XHL_StandAloneType {
        XHL_SAT_Unknown(-1);

        private final int value;

        private XHL_StandAloneType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static XHL instance;

    static {
        // The native library is loaded with the first use of the library's entry point.
        NativeXhl.loadLibrary();
    }

    private XHL() {
    }

    /**
     * Returns the single instance of the library, created on the first call.
     */
    public static synchronized XHL libXHW() {
        if (instance == null) {
            instance = new XHL();
        }
        return instance;
    }

    /**
     * The version of the library, as text.
     */
    public String getVersion() {
        return NativeXhl.jgetVersion();
    }

    /**
     * Enumerates the devices on every bus. The callback hears of each device found, with its
     * support state, and of the end, before this returns; afterwards getDeviceCount and getDevice
     * give the devices found.
     */
    public XHL_ErrorCode enumerate(CallBackEnumerate callBack) {
        return XHL_ErrorCode.safeFromValue(NativeXhl.jenumerate(callBack));
    }

    /**
     * The number of devices known to the library; valid indexes for getDevice run from 0 to this
     * count minus one.
     */
    public int getDeviceCount() {
        return NativeXhl.jgetDeviceCount();
    }

    /**
     * Wraps the native device at this index in a new XHL_Device on every call; compare devices
     * with getCppPtr().
     */
    public XHL_Device getDevice(int index) {
        return new XHL_Device(NativeXhl.jgetDevice(index));
    }

    /**
     * Asks the library to read again the list of network adapters, for example after a change of
     * connectivity.
     */
    public void refreshNetworksList() {
        NativeXhl.jrefreshNetworksList();
    }
}

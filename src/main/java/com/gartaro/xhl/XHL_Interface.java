/*
 * Base class for native interface wrappers: it holds the native pointer in jinterface, which
 * subclasses pass to their own native calls, and maps the native type code to InterfaceType.
 * destroy only zeroes the Java field and calls no native code.
 */
package com.gartaro.xhl;

public class XHL_Interface {
    protected long jinterface;

    public enum InterfaceType {

        /**
         * The value -1 belongs to this constant, but an unmatched native code does not map to it,
         * because getInterfaceType returns null instead.
         */
        XHL_IT_Unknow(-1),
        XHL_IT_USB(0),
        XHL_IT_Ethernet(1),
        XHL_IT_ArtNet(2),
        XHL_IT_DmxIo(3),
        XHL_IT_IoPort(4),
        XHL_IT_DmxComputedStandAlone(5),
        XHL_IT_DmxSampledStandAlone(6),
        XHL_IT_Infrared(7),
        XHL_IT_RTC(8),
        XHL_IT_Ilda(9),
        XHL_IT_FirmwareManagement(10),
        XHL_IT_Bootloader(11),
        XHL_IT_SelfTest(12),
        XHL_IT_Dongle(13),
        XHL_IT_RemoteControl(14),
        XHL_IT_DasSettings(15),
        XHL_IT_FileManager(16),
        XHL_IT_TimeCode(17),
        XHL_IT_VirtualArtNet(18),
        XHL_IT_Sushi(19),
        XHL_IT_DongleSoftware(20),
        XHL_IT_Bus(21),
        XHL_IT_Wifi(22),
        XHL_IT_Nsa(27);
        private final int value;

        InterfaceType(int num) {
            this.value = num;
        }

        public int getValue() {
            return value;
        }
    }

    public XHL_Interface(long ptr) {
        jinterface = ptr;
    }
    public long getCppPtr() {
        return jinterface;
    }

    public void destroy() {
        jinterface = 0;
    }

    private final static native String jgetInterfaceName(long cppObject);
    private final static native int jgetInterfaceType(long cppObject);

    public String getInterfaceName() {
        return jgetInterfaceName(jinterface);
    }

    /**
     * Compares each constant's value with the native type code and calls jgetInterfaceType again
     * for every constant tried. A code with no constant, for example 23, falls through and returns
     * null.
     */
    public InterfaceType getInterfaceType() {
        for (int i = 0; i < InterfaceType.values().length; i++) {
            if (InterfaceType.values()[i].getValue() == jgetInterfaceType(jinterface))
                return InterfaceType.values()[i];
        }
        return  null;
    }
}

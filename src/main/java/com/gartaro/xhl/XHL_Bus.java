package com.gartaro.xhl;

/**
 * The XHL_Bus class.
 * The bus allows to send a scene to one or more remote device.
 */
public class XHL_Bus {

    /**
     * The BusType enumeration.
     */
    public enum BusType {

        /** BT_Unknown. */
        BT_Unknown(-1),
        /** BT_DasUsb. */
        BT_DasUsb(0),
        /** BT_DasUsbSecondary. */
        BT_DasUsbSecondary(1),
        /** BT_DasNet. */
        BT_DasNet(2),
        /** BT_Artnet. */
        BT_Artnet(3),
        /** BT_DasTest. */
        BT_DasTest(4);

        /**
         * The integer shared with native code. BT_Unknown uses -1 so that it lies outside the
         * range 0 to 4 of the real bus types.
         */
        private final int value;

        private BusType(int value) {
            this.value = value;
        }

        /**
         * Safe from value.
         * @param value             The value.
         * @return A BusType, BT_Unknown if none matches.
         */
        public static BusType safeFromValue(int value) {
            // Linear scan over all constants. Any value with no match falls back to BT_Unknown,
            // and -1 also maps to BT_Unknown by direct match.
            BusType ret = BT_Unknown;
            for (BusType e : BusType.values()) {
                if (e.value == value) {
                    ret = e;
                    break;
                }
            }
            return ret;
        }

        /**
         * Creates a new bus configuration instance for this bus type.
         * @param cppBusConfiguration  The native bus configuration pointer.
         * @return The configuration, or null if this bus type has none.
         */
        public XHL_BusConfiguration createInstance(long cppBusConfiguration) {
            // Only BT_Artnet has a configuration class. Every other bus type returns null, so
            // callers must check the result.
            XHL_BusConfiguration conf = null;

            if (this.equals(BT_Artnet)) {
                conf = new XHL_ArtNetBusConfiguration(cppBusConfiguration);
            }

            return conf;
        }

        /**
         * Gets the value.
         * @return The value.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * The SupportState enumeration.
     */
    public enum SupportState {

        /** XHL_SS_Supported. */
        SS_Supported(0),
        /** XHL_SS_SupportedButWrongDongle. */
        SS_SupportedButWrongDongle(1),
        /** XHL_SS_SupportedButWrongNap. */
        SS_SupportedButWrongNap(2),
        /** XHL_SS_SupportedButTooOldFirmware. */
        SS_SupportedButTooOldFirmware(3),
        /** XHL_SS_SupportedButTooRecentFirmware. */
        SS_SupportedButTooRecentFirmware(4),
        /** XHL_SS_FilteredDevice. */
        SS_FilteredDevice(5),
        /** XHL_SS_NotSupported. */
        SS_NotSupported(6),
        /** XHL_SS_AlreadyUsed. */
        SS_AlreadyUsed(7),
        /** XHL_SS_Unknown. */
        SS_Unknown(8),
        /** XHL_SS_PermissionDenied. */
        SS_PermissionDenied(9),
        /**
         * Value 10 sits between the other constants. safeFromValue matches it by number like any
         * other entry.
         */
        XHL_SS_MisconfiguredDevice(10),
        /** XHL_SS_TotallyUnknown. */
        SS_TotallyUnknown(11);

        private final int value;

        private SupportState(int value) {
            this.value = value;
        }

        /**
         * Safe from value.
         * @param value             The value.
         * @return A SupportState, SS_Unknown if none matches.
         */
        public static SupportState safeFromValue(int value) {
            // An unmatched value returns SS_Unknown (8), not SS_TotallyUnknown (11).
            SupportState ret = SS_Unknown;
            for (SupportState e : SupportState.values()) {
                if (e.value == value) {
                    ret = e;
                    break;
                }
            }
            return ret;
        }

        /**
         * Gets the value.
         * @return The value.
         */
        public int getValue() {
            return value;
        }
    }
}

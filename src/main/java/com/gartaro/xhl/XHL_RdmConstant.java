package com.gartaro.xhl;

/*
 * This class describes all constants useful with RDM.
 */
public class XHL_RdmConstant {

    /**
     * This enum is typed as default values for the Sensor values as described in E1.20.
     */
    public enum RdmSensorType {

        /**
         * Temperature in degrees Celsius.
         */
        SENS_TEMPERATURE(0X00),
        /**
         * Voltage in volts.
         */
        SENS_VOLTAGE(0X01),
        /**
         * Current in ampere.
         */
        SENS_CURRENT(0X02),
        /**
         * Frequency in hertz.
         */
        SENS_FREQUENCY(0X03),
        /**
         * Resistance in ohms.
         */
        SENS_RESISTANCE(0X04),
        /**
         * Power measured in watts.
         */
        SENS_POWER(0X05),
        /**
         * Mass measured in kilograms.
         */
        SENS_MASS(0X06),
        /**
         * Length measured in meters.
         */
        SENS_LENGTH(0X07),
        /**
         * Surface area measured in square meters.
         */
        SENS_AREA(0X08),
        /**
         * Volume measured in cubic meters.
         */
        SENS_VOLUME(0X09),
        /**
         * Density measured in kilograms per cubic meter.
         */
        SENS_DENSITY(0X0A),
        /**
         * Velocity measured in meters per second.
         */
        SENS_VELOCITY(0X0B),
        /**
         * Acceleration measured in meters per second per second.
         */
        SENS_ACCELERATION(0X0C),
        /**
         * Force measured in newtons.
         */
        SENS_FORCE(0X0D),
        /**
         * Energy measured in watt-hour.
         */
        SENS_ENERGY(0X0E),
        /**
         * Pressure measured in Pascal.
         */
        SENS_PRESSURE(0X0F),
        /**
         * Time measured in seconds.
         */
        SENS_TIME(0X10),
        /**
         * Angle measured in degrees.
         */
        SENS_ANGLE(0X11),
        /**
         * Position X axis measured in meters.
         */
        SENS_POSITION_X(0X12),
        /**
         * Position Y axis measured in meters.
         */
        SENS_POSITION_Y(0X13),
        /**
         * Position Z axis measured in meters.
         */
        SENS_POSITION_Z(0X14),
        /**
         * Angular velocity measured in degrees per second.
         */
        SENS_ANGULAR_VELOCITY(0X15),
        /**
         * Luminous intensity measured in candela.
         */
        SENS_LUMINOUS_INTENSITY(0X16),
        /**
         * Luminous flux measured in lumen.
         */
        SENS_LUMINOUS_FLUX(0X17),
        /**
         * Illuminance measured in lux.
         */
        SENS_ILLUMINANCE(0X18),
        /**
         * Chrominance measured as red light centimeter per square meter.
         */
        SENS_CHROMINANCE_RED(0X19),
        /**
         * Chrominance measured as green light centimeter per square meter.
         */
        SENS_CHROMINANCE_GREEN(0X1A),
        /**
         * Chrominance measured as blue light centimeter per square meter.
         */
        SENS_CHROMINANCE_BLUE(0X1B),
        /**
         * Number of contacts.
         */
        SENS_CONTACTS(0X1C),
        /**
         * Memory measured in bytes.
         */
        SENS_MEMORY(0X1D),
        /**
         * Number of items.
         */
        SENS_ITEMS(0X1E),
        /**
         * Humidity in percentage relative humidity.
         */
        SENS_HUMIDITY(0X1F),
        /**
         * Generic 16-bit counter value.
         */
        SENS_COUNTER_16BIT(0X20),
        /**
         * Other sensor values.
         */
        SENS_OTHER(0X7F);

        /**
         * The numeric code for this sensor type, which is not always the same as ordinal().
         * SENS_OTHER has ordinal 33 but value 0x7F (127).
         */
        private final int value;

        /**
         * Codes 0x00 to 0x20 have no gaps, so value equals ordinal for those 33 constants only.
         * SENS_OTHER breaks the pattern.
         */
        private RdmSensorType(int value) {
            this.value = value;
        }

        /**
         * Use this rather than ordinal() whenever a sensor type is encoded or compared to a
         * received code.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * This enum is typed as type of status for status messages or ids.
     */
    public enum RdmStatusType {

        /**
         * This value is not valid.
         */
        STATUS_NONE(0x00),
        /**
         * The ACK_TIMER response shall indicate the presence of queued message(s).
         */
        STATUS_GET_LAST_MESSAGE(0x01),
        /**
         * Status is advisory.
         */
        STATUS_ADVISORY(0x02),
        /**
         * Status is a warning.
         */
        STATUS_WARNING(0x03),
        /**
         * Status is an error.
         */
        STATUS_ERROR(0x04),
        /**
         * Status advisory is cleared.
         */
        STATUS_ADVISORY_CLEARED(0x12),
        /**
         * Status warning is cleared.
         */
        STATUS_WARNING_CLEARED(0x13),
        /**
         * Status error is cleared.
         */
        STATUS_ERROR_CLEARED(0x14);

        /**
         * Each cleared status is its base status plus 0x10. For example, STATUS_WARNING 0x03 pairs
         * with STATUS_WARNING_CLEARED 0x13. Codes 0x05 to 0x11 have no constant here.
         */
        private final int value;

        private RdmStatusType(int value) {
            this.value = value;
        }

        /**
         * Returns the raw code. 0x00 belongs to STATUS_NONE, which its own comment marks as not
         * valid, so a zero code does not name a real status.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * This enum is definition of the pid values
     */
    public enum RdmPid {
        // Network Management Parameter ID Codes.
        /**
         * Undefined parameter ID.
         */
        UNDEFINED(0X0000),
        /**
         * Allows discovery of a controller's Root Device Discovery Unique
         * Identifier(UID).
         */
        DISC_UNIQUE_BRANCH(0X0001),
        /**
         * Allows discoverer to put device in mute mode.
         */
        DISC_MUTE(0X0002),
        /**
         * Allows discoverer to take device out of mute mode.
         */
        DISC_UN_MUTE(0X0003),
        /**
         * Used to resolve devices existing behind a device in response to a
         * manufacturer specific get command.
         */
        PROXIED_DEVICES(0X0010),
        /**
         * Used to resolve devices existing behind a device in response to a
         * manufacturer specific get command.
         */
        PROXIED_DEVICE_COUNT(0X0011),
        /**
         * Used by controller to control devices behind a device.
         */
        COMMS_STATUS(0X0015),
        // Status Collection Parameter ID Codes

        /**
         * Return queued status/error message supplied in the message field each
         * structure should be removed by a response to a GET command but not
         * the ACK_TIMER response class.
         */
        QUEUED_MESSAGE(0x0020),
        /**
         * Returns a list of current products sensor, hardware faults,
         * manufacturer specific messages.
         */
        STATUS_MESSAGES(0X0030),
        /**
         * Used to determine a text representation of a status message.
         */
        STATUS_ID_DESCRIPTION(0X0031),
        /**
         * To clear all sticky status messages.
         */
        CLEAR_STATUS_ID(0X0032),
        /**
         * Set threshold of sub-device status messages to be sent in response to
         * polling.
         */
        SUB_DEVICE_STATUS_REPORT_THRESHOLD(0X0033),

        // RDM Information Parameter ID Codes

        /**
         * Returns a list of supported parameters other than those in Network
         * Management and Status Collection, and broadcast only parameters.
         */
        SUPPORTED_PARAMETERS(0X0050),
        /**
         * Get description for manufacturer specific parameters only.
         */
        PARAMETER_DESCRIPTION(0X0051),
        /**
         * Returns information about the device.
         */
        DEVICE_INFO(0X0060),
        /**
         * Returns a list of product detail IDs containing information about the
         * installed hardware.
         */
        PRODUCT_DETAIL_ID_LIST(0X0070),
        /**
         * Returns the device model description as a string.
         */
        DEVICE_MODEL_DESCRIPTION(0X0080),
        /**
         * Gets Manufacturer Label ASCII string.
         * 
         * @see #DEVICE_LABEL
         */
        MANUFACTURER_LABEL(0X0081),
        /**
         * Gets/sets device label ASCII string. GET command is mandatory.
         * 
         * @see #MANUFACTURER_LABEL
         */
        DEVICE_LABEL(0X0082),
        /**
         * Set or reset device parameters to factory defaults.
         */
        FACTORY_DEFAULTS(0X0090),
        /**
         * Reports back PDL list of the supported languages.
         */
        LANGUAGE_CAPABILITIES(0X00A0),
        /**
         * used to GET and SET the ISO 639-1 language.
         */
        LANGUAGE(0X00B0),
        /**
         * Reports back version number of the firmware.
         */
        SOFTWARE_VERSION_LABEL(0X00C0),
        /**
         * Used to determine the version number of software that is loaded into
         * the device's boot memory.
         */
        BOOT_SOFTWARE_VERSION_ID(0X00C1),
        /**
         * Used to determine the label for the version of the software that is
         * loaded into the device's boot memory.
         */
        BOOT_SOFTWARE_VERSION_LABEL(0X00C2),

        // DMX512 Setup Parameter ID Codes

        /**
         * Gets device DMX personality value set command is optional.
         */
        DMX_PERSONALITY(0X00E0),
        /**
         * Get descriptions of DMX512 personalities descriptions.
         */
        DMX_PERSONALITY_DESCRIPTION(0X00E1),
        /**
         * Gets/ set DMX512 start address value value of 0x0000 shall be used
         * for GET when no start code is specified.
         */
        DMX_START_ADDRESS(0X00F0),
        /**
         * Get the number of DMX512 slots and return value of which slots are
         * assigned to which personalities.
         */
        SLOT_INFO(0X0120),
        /**
         * Returns the label text for the requested slot number.
         */
        SLOT_DESCRIPTION(0X0121),

        // DMX512 Sources Parameter ID Codes

        /**
         * Get underlying default values for slot. get mandatory set optional.
         */
        DEFAULT_SLOT_VALUE(0X0122),

        // Sensor Parameter ID Codes.
        /**
         * Returns definition of sensor.
         */
        SENSOR_DEFINITION(0X0200),
        /**
         * GET returns the present measured sensor value, will be the minimum or
         * maximum value of recorded or sensor defintion depending on far out of
         * range sensor is.
         */
        SENSOR_VALUE(0X0201),
        /**
         * Set or reset the recorded min and max sensor value.
         */
        RECORD_SENSORS(0X0202),

        // Dimmer Settings Parameter ID Codes.
        /**
         * Returns the current and total operating time for the dimmer and
         * lamps.
         */
        DEVICE_HOURS(0X0400),
        /**
         * Returns the total operating time in hours last reset.
         */
        LAMP_HOURS(0X0401),
        /**
         * Gets / sets the total number of lamp starts.
         */
        LAMP_STRIKES(0X0402),
        /**
         * Gets the lamp state value.
         */
        LAMP_STATE(0X0403),
        /**
         * Gets / sets the lamp on mode.
         */
        LAMP_ON_MODE(0X0404),
        /**
         * Gets the number of device power cycles.
         */
        DEVICE_POWER_CYCLES(0X0405),

        /**
         * Returns whether or not the device is configured for inverted display.
         */
        DISPLAY_INVERT(0X0500),
        /**
         * Gets / sets the display intensity value.
         */
        DISPLAY_LEVEL(0X0501),
        /**
         * Set or get the PAN invert state.
         */
        PAN_INVERT(0X0600),
        /**
         * Set or get the TILT invert state.
         */
        TILT_INVERT(0X0601),
        /**
         * Gets the PAN TILT swap modes supported by the device, the mode will
         * affect the following pan and tilt parameters.
         */
        PAN_TILT_SWAP(0X0602),
        /**
         * Set or get the real time clock.
         */
        REAL_TIME_CLOCK(0X0603),

        /**
         * The IDENTIFY_DEVICE command is used to physically identify a device.
         */
        IDENTIFY_DEVICE(0X1000),
        /**
         * Reset device.
         */
        RESET_DEVICE(0X1001),
        /**
         * Control power state of device.
         */
        POWER_STATE(0X1010),
        /**
         * Run or stop an internal self test procedure of the device.
         */
        PERFORM_SELFTEST(0X1020),
        /**
         * Get the test description of each self test available.
         */
        SELF_TEST_DESCRIPTION(0X1021),
        /**
         * Set the preset value from the current device output levels.
         */
        CAPTURE_PRESET(0X1030),
        /**
         * Set, clear or get the presetplayback scene information.
         */
        PRESET_PLAYBACK(0X1031),

        // NR CODES
        /**
         * The parameter ID is unknown to the device.
         */
        NR_UNKNOWN_PID(0X0000),
        /**
         * Invalid data format.
         */
        NR_FORMAT_ERROR(0X0001),
        /**
         * A hardware fault occurred in the device.
         */
        NR_HARDWARE_FAULT(0X0002),
        /**
         * proxy cannot support that would cause data loss due to a change in
         * protocol from one port to another (unidirectional to bi-directional).
         */
        NR_PROXY_REJECT(0X0003),
        /**
         * A SET command failed because write mode is currently not enabled this
         * code should also be used if a device can only be set via some
         * external interaction (physical switches or another RDM controller).
         */
        NR_WRITE_PROTECT(0X0004),
        /**
         * The Command Class of the request field is not allowed, and no
         * information of the request could be returned.
         */
        NR_UNSUPPORTED_COMMAND_CLASS(0X0005),
        /**
         * Input data was outside the allowed range specified for the parameter.
         */
        NR_DATA_OUT_OF_RANGE(0X0006),
        /**
         * Insufficient internal buffer space for undelayed response.
         */
        NR_BUFFER_FULL(0X0007),
        /**
         * Parameter Data size in request field is invalid.
         */
        NR_PACKET_SIZE_UNSUPPORTED(0X0008),
        /**
         * Sub-device ACN is outside of allowed range.
         */
        NR_SUB_DEVICE_OUT_OF_RANGE(0X0009),

        // LAMPS VALUE

        /**
         * Lamp is off.
         */
        LAMP_OFF(0X00),
        /**
         * Lamp is on.
         */
        LAMP_ON(0X01),
        /**
         * Lamp is attempting to strike.
         */
        LAMP_STRIKE(0X02),
        /**
         * Lamp has entered standby state.
         */
        LAMP_STANDBY(0X03),
        /**
         * Lamp not present state.
         */
        LAMP_NOT_PRESENT(0X04),

        /**
         * Lamp stays off until directly instructed to turn on.
         */
        LAMP_ON_MODE_OFF(0X00),
        /**
         * Lamp turns on when DMX is received.
         */
        LAMP_ON_MODE_DMX(0X01),
        /**
         * Lamp turns on when power is applied.
         */
        LAMP_ON_MODE_ON(0X02),
        /**
         * Lamp turns on after calibration.
         */
        LAMP_ON_MODE_AFTER_CAL(0X03),

        // Status messages.
        /**
         * Calibration failed.
         */
        STS_CAL_FAIL(0X0001),
        /**
         * No sensors were found.
         */
        STS_SENS_NOT_FOUND(0X0002),
        /**
         * Sensor is always on(clamping sensor).
         */
        STS_SENS_ALWAYS_ON(0X0003),
        /**
         * Lamp doused, intended for fixture calibration auto extinguish, over
         * temp.
         */
        STS_LAMP_DOUSED(0X0011),
        /**
         * Lamp has failed strike check.
         */
        STS_LAMP_STRIKE(0X0012),
        /**
         * Device is over temperature condition.
         */
        STS_OVERTEMP(0X0021),
        /**
         * Device is under temperature condition.
         */
        STS_UNDERTEMP(0X0022),
        /**
         * Device is outside of valid sensor range.
         */
        STS_SENS_OUT_RANGE(0X0023),
        /**
         * Over voltage detected (reading).
         */
        STS_OVERVOLTAGE_PHASE(0X0031),
        /**
         * Under voltage detected (reading).
         */
        STS_UNDERVOLTAGE_PHASE(0X0032),
        /**
         * Over current detected(reading).
         */
        STS_OVERCURRENT(0X0033),
        /**
         * under current detected(reading).
         */
        STS_UNDERCURRENT(0X0034),
        /**
         * Incoming phase not detected.
         */
        STS_PHASE(0X0035),
        /**
         * Incoming phase not expected phase.
         */
        STS_PHASE_ERROR(0X0036),
        /**
         * Current draw is higher than rated maximum.
         */
        STS_AMPS(0X0037),
        /**
         * Voltage is outside safe operating voltages.
         */
        STS_VOLTS(0X0038),
        /**
         * DMX start code and slot count combination can not be addressed.
         */
        STS_DIMSLOT_OCCUPIED(0X0041),
        /**
         * Circuit breaker in a non-triped state Trip Breaker to enable function.
         */
        STS_BREAKER_TRIP(0X0042),
        /**
         * Current power output is different from expected nominal power.
         */
        STS_WATTS(0X0043),
        /**
         * Dimmer module has failed please change.
         */
        STS_DIM_FAILURE(0X0044),
        /**
         * No power cables detected on one or more circuits.
         */
        STS_DIM_PANIC(0X0045),
        /**
         * Current status value.
         */
        STS_READY(0X0050),
        /**
         * Current status value.
         */
        STS_NOT_READY(0X0051),
        /**
         * The device has a low fluid level.
         */
        STS_LOW_FLUID(0X0052);

        /**
         * Codes are not unique across this enum. It mixes parameter IDs, NR reasons, lamp states,
         * lamp-on modes and status IDs, and these groups reuse numbers. UNDEFINED, NR_UNKNOWN_PID,
         * LAMP_OFF and LAMP_ON_MODE_OFF all hold 0. DISC_UNIQUE_BRANCH, NR_FORMAT_ERROR, LAMP_ON,
         * LAMP_ON_MODE_DMX and STS_CAL_FAIL all hold 1.
         */
        private final int value;

        /**
         * Mapping a received code back to a constant needs to know the group the code came from.
         * Searching values() by code alone returns whichever matching constant is declared first.
         * For code 0 that is UNDEFINED, even when a lamp state was meant.
         */
        private RdmPid(int value) {
            this.value = value;
        }

        /**
         * Different constants can return the same number here. Compare the constants themselves,
         * not their codes, when identity matters.
         */
        public int getValue() {
            return value;
        }
    }
}

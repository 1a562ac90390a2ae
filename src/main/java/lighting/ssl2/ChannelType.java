/*
 * Maps the numeric channel-type codes found in library files to named channel kinds, each tied to
 * the ControllerType that drives it. Channel calls fromCode with the parsed SSLCHANNELTYPE value.
 */
package lighting.ssl2;

import controller.ControllerType;

public enum ChannelType
{
    /**
     * Code 0 is the fallback for any code not listed below.
     */
    SSL_CH_UNDEF(0, ControllerType.CONTROLLER_NO_TYPE),
    SSL_CH_PAN(1, ControllerType.CONTROLLER_PAN_TILT_CHANNELS),
    SSL_CH_TILT(2, ControllerType.CONTROLLER_PAN_TILT_CHANNELS),
    SSL_CH_ROLLER_X(3, ControllerType.CONTROLLER_ROLLER_CHANNELS),
    SSL_CH_ROLLER_Y(4, ControllerType.CONTROLLER_ROLLER_CHANNELS),
    SSL_CH_COLOR(5, ControllerType.CONTROLLER_COLOR_CHANNELS),
    /**
     * Color rotation, lamp, filter and animation wheel map to CONTROLLER_NO_TYPE, so they have no
     * controller of their own.
     */
    SSL_CH_COLOR_ROT(6, ControllerType.CONTROLLER_NO_TYPE),
    SSL_CH_DIMMER(7, ControllerType.CONTROLLER_DIMMER_CHANNELS),
    SSL_CH_GOBO(8, ControllerType.CONTROLLER_GOBO),
    SSL_CH_GOBO_ROT(9, ControllerType.CONTROLLER_GOBO_ROT),
    SSL_CH_GOBO_INDEX(10, ControllerType.CONTROLLER_GOBO_INDEX),
    SSL_CH_GOBO_SHAKE(11, ControllerType.CONTROLLER_GOBO_SHAKE),
    SSL_CH_GOBO_WHEEL_ROT(12, ControllerType.CONTROLLER_GOBO_WHEEL_ROT),
    SSL_CH_IRIS(13, ControllerType.CONTROLLER_IRIS_CHANNELS),
    SSL_CH_ZOOM(14, ControllerType.CONTROLLER_ZOOM_CHANNELS),
    SSL_CH_SHUTTER(15, ControllerType.CONTROLLER_SHUTTER_CHANNELS),
    SSL_CH_FOCUS(16, ControllerType.CONTROLLER_FOCUS_CHANNELS),
    SSL_CH_FROST(17, ControllerType.CONTROLLER_FROST_CHANNELS),
    SSL_CH_SPEED(18, ControllerType.CONTROLLER_SPEED_CHANNELS),
    SSL_CH_PRISM(19, ControllerType.CONTROLLER_PRISM),
    SSL_CH_PRISM_ROT(20, ControllerType.CONTROLLER_PRISM_ROT),
    SSL_CH_PRISM_INDEX(21, ControllerType.CONTROLLER_PRISM_INDEX),
    SSL_CH_LAMP(22, ControllerType.CONTROLLER_NO_TYPE),
    SSL_CH_FILTER(23, ControllerType.CONTROLLER_NO_TYPE),
    SSL_CH_SMOKE(24, ControllerType.CONTROLLER_SMOKE_CHANNELS),
    /**
     * Red, green, blue, cyan, magenta, yellow, hue, saturation and brightness all share
     * CONTROLLER_COLOR_CHANNELS, while white uses the extra color controller.
     */
    SSL_CH_RED(25, ControllerType.CONTROLLER_COLOR_CHANNELS),
    SSL_CH_GREEN(26, ControllerType.CONTROLLER_COLOR_CHANNELS),
    SSL_CH_BLUE(27, ControllerType.CONTROLLER_COLOR_CHANNELS),
    SSL_CH_CYAN(28, ControllerType.CONTROLLER_COLOR_CHANNELS),
    SSL_CH_MAGENTA(29, ControllerType.CONTROLLER_COLOR_CHANNELS),
    SSL_CH_YELLOW(30, ControllerType.CONTROLLER_COLOR_CHANNELS),
    SSL_CH_WHITE(31, ControllerType.CONTROLLER_EXTRA_COLOR_CHANNELS),
    SSL_CH_GOBO_BOUNCE(32, ControllerType.CONTROLLER_GOBO_BOUNCE),
    SSL_CH_BLADE_WHEEL(33, ControllerType.CONTROLLER_BLADE_CHANNELS),
    SSL_CH_BLADE_ROT(34, ControllerType.CONTROLLER_BLADE_CHANNELS),
    SSL_CH_BLADE_MOVE(35, ControllerType.CONTROLLER_BLADE_CHANNELS),
    SSL_CH_ANIMATION_WHEEL(36, ControllerType.CONTROLLER_NO_TYPE),
    /**
     * Codes jump from 36 to 40, so 37 to 39 have no constant and resolve to SSL_CH_UNDEF.
     */
    SSL_CH_HUE(40, ControllerType.CONTROLLER_COLOR_CHANNELS),
    SSL_CH_SAT(41, ControllerType.CONTROLLER_COLOR_CHANNELS),
    SSL_CH_BRIGHT(42, ControllerType.CONTROLLER_COLOR_CHANNELS),
    SSL_CH_VIRTUAL_STROBE(43, ControllerType.VIRTUAL_CONTROLLER_SHUTTER_CHANNELS);

    /**
     * This is the value as written in the file. fromCode matches on it rather than on the ordinal,
     * so the gap in codes does not shift later constants.
     */
    private final int code;

    private final ControllerType controllerType;

    ChannelType(int code, ControllerType controllerType)
    {
        this.code = code;
        this.controllerType = controllerType;
    }

    /**
     * Scans values() linearly and returns the first match. For example, fromCode(42) gives
     * SSL_CH_BRIGHT, and fromCode(38) or a negative code gives SSL_CH_UNDEF.
     */
    public static ChannelType fromCode(int code)
    {
        for (ChannelType channelType : values())
        {
            if (channelType.code == code)
                return channelType;
        }
        return ChannelType.SSL_CH_UNDEF;
    }
}

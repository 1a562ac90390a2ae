package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeChannelSetting;

/**
 * The XHL_ChannelSetting class.
 * The channel definition data.
 */
public class XHL_ChannelSetting {

    /**
     * Wraps a native pointer supplied by the caller. This class never allocates or frees it.
     */
    private long jchannelSetting;

    /**
     * XHL_ChannelSetting
     * @param cs                A cs to process.
     */
    public XHL_ChannelSetting(long cs) {
        // No check is made here, so every accessor forwards whatever pointer was given, including
        // 0.
        jchannelSetting = cs;
    }

    /**
     * isBlue.
     * @return True if blue.
     */
    public boolean isBlue() {
        return NativeChannelSetting.jisBlue(jchannelSetting);
    }

    /**
     * isDimmer.
     * @return True if dimmer.
     */
    public boolean isDimmer() {
        return NativeChannelSetting.jisDimmer(jchannelSetting);
    }

    /**
     * isFade.
     * @return True if fade.
     */
    public boolean isFade() {
        return NativeChannelSetting.jisFade(jchannelSetting);
    }

    /**
     * isGreen.
     * @return True if green.
     */
    public boolean isGreen() {
        return NativeChannelSetting.jisGreen(jchannelSetting);
    }

    /**
     * isNotused0.
     * @return The notused 0 flag.
     */
    public boolean isNotused0() {
        return NativeChannelSetting.jisNotused0(jchannelSetting);
    }

    /**
     * isNotused1.
     * @return The notused 1 flag.
     */
    public boolean isNotused1() {
        return NativeChannelSetting.jisNotused1(jchannelSetting);
    }

    /**
     * isNotused2.
     * @return The notused 2 flag.
     */
    public boolean isNotused2() {
        return NativeChannelSetting.jisNotused2(jchannelSetting);
    }

    /**
     * isRed.
     * @return True if red.
     */
    public boolean isRed() {
        return NativeChannelSetting.jisRed(jchannelSetting);
    }

    /**
     * Sets a blue.
     * @param blue              The blue.
     */
    public void setBlue(boolean blue) {
        NativeChannelSetting.jsetBlue(jchannelSetting, blue);
    }

    /**
     * Sets a channel type.
     * @param type              The type.
     */
    public void setChannelType(int type) {
        // The type is forwarded as a raw int. No enum restricts the accepted range on this side.
        NativeChannelSetting.jsetChannelType(jchannelSetting, type);
    }

    /**
     * Sets a dimmer.
     * @param dimmer            The dimmer.
     */
    public void setDimmer(boolean dimmer) {
        NativeChannelSetting.jsetDimmer(jchannelSetting, dimmer);
    }

    /**
     * Sets a fade.
     * @param fade              The fade.
     */
    public void setFade(boolean fade) {
        NativeChannelSetting.jsetFade(jchannelSetting, fade);
    }

    /**
     * Sets a green.
     * @param green             The green.
     */
    public void setGreen(boolean green) {
        NativeChannelSetting.jsetGreen(jchannelSetting, green);
    }

    /**
     * Sets a notused 0.
     * @param notused0          The notused 0.
     */
    public void setNotused0(boolean notused0) {
        // Each flag setter writes one native flag immediately. There is no Java-side cache, so the
        // is... getters always read back from native code.
        NativeChannelSetting.jsetNotused0(jchannelSetting, notused0);
    }

    /**
     * Sets a notused 1.
     * @param notused0          The notused 0.
     */
    public void setNotused1(boolean notused0) {
        NativeChannelSetting.jsetNotused1(jchannelSetting, notused0);
    }

    /**
     * Sets a notused 2.
     * @param notused0          The notused 0.
     */
    public void setNotused2(boolean notused0) {
        NativeChannelSetting.jsetNotused2(jchannelSetting, notused0);
    }

    /**
     * Sets a red.
     * @param red               The red.
     */
    public void setRed(boolean red) {
        NativeChannelSetting.jsetRed(jchannelSetting, red);
    }
}

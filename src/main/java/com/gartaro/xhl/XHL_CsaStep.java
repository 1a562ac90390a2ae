package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeCsaStep;

/**
 * The XHL_CsaStep class.
 * The step of a scene.
 */
public class XHL_CsaStep {

    /**
     * Native step pointer, either wrapped from a caller or allocated through a show.
     */
    private long jcsaStep;

    /**
     * CsaStep
     * @param step              The step.
     */
    public XHL_CsaStep(long step) {
        // Wraps an existing pointer without allocating, as getStep does.
        jcsaStep = step;
    }

    /**
     * CsaStep
     * Construct a new instance of XHL_CsaStep with memory.
     * @param show              The show.
     */
    public XHL_CsaStep(XHL_CsaShow show) {
        // Allocates a new native step inside show. show must not be null.
        jcsaStep = NativeCsaStep.jCsaStep(show.getCppPtr());
    }

    /**
     * Export to byte array.
     * @param data              The array to export to.
     * @param endianness        The endianness.
     * @return True if no problem appens, false otherwise.
     */
    public boolean exportToByteArray(XHL_ByteArray data, XHL_Type.Endianness endianness) {
        return NativeCsaStep.jexportToByteArray(jcsaStep, data.getCppPtr(), endianness.getValue());
    }

    /**
     * Gets a count of the channels.
     * @return Number of channels.
     */
    public int getChannelsCount() {
        return (int)NativeCsaStep.jgetChannelsCount(jcsaStep);
    }

    /**
     * Gets the duration.
     * @return The duration.
     */
    public int getDuration() {
        // Duration, fade and wait each have a time form and a tick form. Both forms act on the
        // same native step.
        return (int)NativeCsaStep.jgetDuration(jcsaStep);
    }

    /**
     * Gets the duration in tick.
     * @return The duration in tick.
     */
    public int getDurationInTick() {
        // Native value narrowed to int.
        return (int)NativeCsaStep.jgetDurationInTick(jcsaStep);
    }

    /**
     * Gets the fade tick.
     * @return The fade tick.
     */
    public int getFadeTick() {
        return NativeCsaStep.jgetFadeTick(jcsaStep);
    }

    /**
     * Gets the fade time.
     * @return The fade time.
     */
    public int getFadeTime() {
        return (int)NativeCsaStep.jgetFadeTime(jcsaStep);
    }

    /**
     * Gets the memory size of the step.
     * @return The memory size of the step.
     */
    public int getMemorySize() {
        // Native size narrowed to int.
        return (int)NativeCsaStep.jgetMemorySize(jcsaStep);
    }

    /**
     * Gets the value of a channel.
     * @param channel           The channel.
     * @return A short.
     */
    public short getValue(int channel) {
        return NativeCsaStep.jgetValue(jcsaStep, channel);
    }

    /**
     * Gets the value of a channel at a tick.
     * @param channel           The channel.
     * @param tick              The tick.
     * @return A short.
     */
    public short getValueAtTick(int channel, int tick) {
        // Value of the channel at the given tick. The three-argument form also applies a master
        // percentage.
        return NativeCsaStep.jgetValueAtTick1(jcsaStep, channel, tick);
    }

    /**
     * Gets the value of a channel at a tick.
     * @param channel           The channel.
     * @param tick              The tick.
     * @param masterPercentage  Percentage of the masters.
     * @return A short.
     */
    public short getValueAtTick(int channel, int tick, short masterPercentage) {
        return NativeCsaStep.jgetValueAtTick2(jcsaStep, channel, tick, masterPercentage);
    }

    /**
     * Gets the wait tick.
     * @return The wait tick.
     */
    public int getWaitTick() {
        return NativeCsaStep.jgetWaitTick(jcsaStep);
    }

    /**
     * Gets the wait time.
     * @return The wait time.
     */
    public int getWaitTime() {
        return (int)NativeCsaStep.jgetWaitTime(jcsaStep);
    }

    /**
     * Load from byte array.
     * @param array             The array where data will be loaded.
     * @param endianness        Specifies how to read data, in big, little or native endiness.
     * @param channelCount      Number of channels.
     * @return True if no problem appens, false otherwise.
     */
    public boolean loadFromByteArray(XHL_ByteArray array, XHL_Type.Endianness endianness, int channelCount) {
        // channelCount tells the loader how many channel values to read for this step.
        return NativeCsaStep.jloadFromByteArray(jcsaStep, array.getCppPtr(), endianness.getValue(), channelCount);
    }

    /**
     * Sets a count of the channels.
     * Set the number of channels of the step.
     * @param channelCount      Number of channels.
     */
    public void setChannelsCount(int channelCount) {
        // Changes how many channel values the step holds. setValue and getValue take channel
        // indexes.
        NativeCsaStep.jsetChannelsCount(jcsaStep, channelCount);
    }

    /**
     * Sets a fade tick.
     * @param fade              The fade.
     */
    public void setFadeTick(int fade) {
        // Fade tick and fade time are separate setters over the same native step.
        NativeCsaStep.jsetFadeTick(jcsaStep, fade);
    }

    /**
     * Sets a fade time.
     * @param fade              The fade.
     */
    public void setFadeTime(int fade) {
        NativeCsaStep.jsetFadeTime(jcsaStep, fade);
    }

    /**
     * Sets a value.
     * @param channel           The channel.
     * @param value             The value.
     */
    public void setValue(int channel, short value) {
        NativeCsaStep.jsetValue(jcsaStep, channel, value);
    }

    /**
     * Sets a wait tick.
     * @param tick              The tick.
     */
    public void setWaitTick(int tick) {
        // Wait tick and wait time are separate setters over the same native step.
        NativeCsaStep.jsetWaitTick(jcsaStep, tick);
    }

    /**
     * Sets a wait time.
     * @param time              The time.
     */
    public void setWaitTime(int time) {
        NativeCsaStep.jsetWaitTime(jcsaStep, time);
    }

    /**
     * Gets the cpp ptr.
     * @return The cpp ptr.
     */
    public long getCppPtr() {
        return jcsaStep;
    }
}

package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeShow;

/**
 * "XHL_Show" class containing a scene group. A show may contain any
 * number of channels.
 * 
 */
public class XHL_Show {

    /** The jshow native interface. */
    protected long jshow;

    /**
     * Instantiates a new show.
     * 
     * @param channelOffset
     *            the channel offset
     * @param channelCount
     *            the channel count
     */
    public XHL_Show(int channelOffset, int channelCount) {

    }

    /**
     * Add an custom file to the current show.
     * 
     * @param fileName
     *            the file name which can be found on the player.
     * @param data
     *            the data of the show
     */
    public void addCustomFile(String fileName, XHL_ByteArray data) {
        // data must not be null. This overload takes a whole byte array, while jaddCustomFile2
        // below takes a stream plus a size.
        NativeShow.jaddCustomFile1(jshow, fileName, data.getCppPtr());
    }

    /**
     * Add 16 bit precision (or more) for channels.
     * 
     * @param firstChannel
     *            the first channel to set to 16 bit precision.
     * @param count
     *            how much following channels to set in 16 bit precision.
     */
    public void addHighPrecisionChannel(int firstChannel, int count) {
        NativeShow.jaddHighPrecisionChannel(this.jshow, firstChannel, count);
    }

    /**
     * Access settings to control curves and pseudo colors generation.
     * 
     * @param chan
     *            the channel id
     */
    public XHL_ChannelSetting channelSetting(int chan) {
        // Each call returns a new XHL_ChannelSetting wrapper around the native setting for chan.
        return new XHL_ChannelSetting(NativeShow.jchannelSetting(this.jshow, chan));
    }

    /**
     * Delete and clean contents.
     */
    public void deleteAndCleanContents() {
        NativeShow.jdeleteAndCleanContents(this.jshow);
    }

    /**
     * Get number of channel.
     * 
     * @return number of channel.
     */
    public int getChannelsCount() {
        return (int) NativeShow.jgetChannelsCount(this.jshow);
    }

    /**
     * Get first channel.
     * 
     * @return id of the first channel.
     */
    public int getFirstChannel() {
        return (int) NativeShow.jgetFirstChannel(this.jshow);
    }

    /**
     * Get scene count.
     * 
     * @return the scene count
     */
    public int getSceneCount() {
        return (int) NativeShow.jgetSceneCount(this.jshow);
    }

    /**
     * Remove (16bit to 8bit) conversion for channels.
     * 
     * @param firstChannel
     *            the first channel.
     * @param count
     *            number of channel.
     */
    public void removeHighPrecisionChannel(int firstChannel, int count) {
        NativeShow.jremoveHighPrecisionChannel(jshow, firstChannel, count);
    }

    /**
     * Sets the channels count.
     * 
     * @param channelCount
     *            the channel count
     */
    public void setChannelsCount(int channelCount) {
        NativeShow.jsetChannelsCount(this.jshow, channelCount);
    }

    /**
     * Sets the first channel.
     * 
     * @param firstChannelIndex
     *            the first channel index
     */
    public void setFisrtChannel(int firstChannelIndex) {
        NativeShow.jsetFisrtChannel(this.jshow, firstChannelIndex);
    }

    /**
     * Instantiates a new show.
     */
    public XHL_Show(int fileName) {

    }

    /**
     * Add an custom file to the current show.
     * 
     * @param fileName
     *            the file name which can be found on the player.
     * @param data
     *            the data
     * @param size
     *            the size
     */
    public void addCustomFile(String fileName, XHL_IStream data, double size) {
        // data must not be null. size is passed as a double, unchanged, next to the stream's
        // native pointer.
        NativeShow.jaddCustomFile2(this.jshow, fileName, data.getCppPtr(), size);
    }

    /**
     * Instantiates a new show.
     */
    public XHL_Show() {

    }

    @Override
    public void finalize() {
    }

    public long getCppPtr() {
        // Raw handle for passing this show to other native calls.
        return jshow;
    }
};

/*
 * Wraps a native show that contains zones and scenes, and keeps a Java-side channel info table.
 * deleteShow deletes the tracked zones and the current scene index first, then the native show,
 * and zeroes the handle. channelInfoArray holds three ints per channel: a details word, colour min
 * and colour max. setChannelsInfo fills the table and setAllShowChannelTypes sends it to native
 * code. setChannelCount resizes the native show and reallocates the table, so entries set before
 * the resize are lost.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeNsaShow;

import java.util.ArrayList;

public class XHL_NsaShow {
    long jNsaShowHandle;
    /**
     * In the details word, the type uses the low 8 bits, the dimmer flag is bit 8 and the fade
     * flag is bit 9.
     */
    static final int CHANNEL_INFO_DETAILS_TYPE_MASK = 0x000000FF;
    static final int CHANNEL_INFO_DETAILS_DIMMER_FLAG = 0x00000100;
    static final int CHANNEL_INFO_DETAILS_FADE_FLAG = 0x00000200;

    static final int CHANNEL_INFO_OFFSET_DETAILS = 0;
    static final int CHANNEL_INFO_OFFSET_COLOUR_MIN = 1;
    static final int CHANNEL_INFO_OFFSET_COLOUR_MAX = 2;

    static final int CHANNEL_INFO_STRIDE = 3;

    XHL_SceneIndex xhlSceneIndex;

    int channelCount = 0;
    int[] channelInfoArray = {};

    ArrayList<XHL_NsaZone> xhlNsaZoneList = new ArrayList<>();

    public enum ZoneMergeMode { ZMM_NA(0), ZMM_Ltp(1), ZMM_ZoneOrder(2), ZMM_Htp(3);

        private final int value;
        private ZoneMergeMode(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    public enum ChannelType {
        SSL_CH_UNDEF(0),
        SSL_CH_DIMMER(7),
        SSL_CH_RED(25),
        SSL_CH_GREEN(26),
        SSL_CH_BLUE(27),
        SSL_CH_EXTRA_COLOUR(31);

        private final int value;
        private ChannelType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    public XHL_NsaShow(int channelCount) {
        jNsaShowHandle = NativeNsaShow.jCreateShow(channelCount);
        onSetChannelCount(channelCount);
    }

    /**
     * Defaults to 512 channels.
     */
    public XHL_NsaShow() {
        this(512);
    }

    private void checkShowHandle() {
        if (jNsaShowHandle == 0) throw new IllegalStateException("Show handle is zero - are you using the show after it has been deleted?");
    }

    private void onSetChannelCount(int newChannelCount) {
        channelCount = newChannelCount;
        // The new array is zero-filled, so each channel's type reads 0 (SSL_CH_UNDEF) until it is
        // set.
        channelInfoArray = new int[channelCount * CHANNEL_INFO_STRIDE];
    }

    public XHL_NsaTca addTca() {
        // No handle check runs, and the trigger is not tracked, so deleteShow does not delete it.
        return new XHL_NsaTca(jNsaShowHandle);
    }

    public void addZone(XHL_NsaZone nsaZone) {
        checkShowHandle();
        NativeNsaShow.jAddZone(jNsaShowHandle, nsaZone.jNsaZoneHandle);
        xhlNsaZoneList.add(nsaZone);
    }
    public void deleteShow() {
        checkShowHandle();
        // Order: zones, then the scene index, then the native show.
        for (XHL_NsaZone nsaZone : xhlNsaZoneList) nsaZone.deleteZone();
        xhlNsaZoneList.clear();
        if (xhlSceneIndex != null) {
            xhlSceneIndex.deleteSceneIndex();
            xhlSceneIndex = null;
        }
        NativeNsaShow.jDeleteShow(jNsaShowHandle);
        jNsaShowHandle = 0;
    }

    public XHL_NsaZone createZone(boolean[] zoneChannels, String name) {
        checkShowHandle();
        XHL_NsaZone zone = new XHL_NsaZone(jNsaShowHandle, zoneChannels, name);
        addZone(zone);
        return zone;
    }

    public void reindexScenes(XHL_NsaInterface nsaInterface) {
        XHL_SceneIndex oldSceneIndex = xhlSceneIndex;
        // The new index is stored in the field before reindexing, and the old one is deleted only
        // after reindexing with the new one.
        reindexScenes(xhlSceneIndex = nsaInterface.createSceneIndex());
        if (oldSceneIndex != null) oldSceneIndex.deleteSceneIndex();
    }
    public void reindexScenes(XHL_SceneIndex sceneIndex) {
        NativeNsaShow.jReindexScenes(jNsaShowHandle, sceneIndex.jsceneIndex);
    }

    public void setAllShowChannelTypes(int[] showChannelInfoArray) { NativeNsaShow.jSetAllShowChannelTypes(jNsaShowHandle, showChannelInfoArray); }
    public void setAllShowChannelTypes() {
        setAllShowChannelTypes(channelInfoArray);
    }
    public void setChannelCount(int channelCount) {
        NativeNsaShow.jSetChannelCount(jNsaShowHandle, channelCount);
        onSetChannelCount(channelCount);
    }
    public void setChannelsInfo(int starChannel, int channelCount, int stepCount, int type, boolean dimmer, boolean canFade, int colourMin, int colourMax) {
        // The type is masked to 8 bits (300 becomes 44) and the flags are ORed in. For example,
        // starChannel 2, stepCount 4, channelCount 3, type 25 with dimmer gives 25|0x100 = 281,
        // written at offsets 6, 18 and 30, which are channels 2, 6 and 10. The last channel
        // touched must be below the channel count, or the array index throws.
        int fullType = (type & CHANNEL_INFO_DETAILS_TYPE_MASK) |
                (dimmer ? CHANNEL_INFO_DETAILS_DIMMER_FLAG : 0) |
                (canFade ? CHANNEL_INFO_DETAILS_FADE_FLAG : 0);
        int stride = stepCount * CHANNEL_INFO_STRIDE;
        int offset = starChannel * CHANNEL_INFO_STRIDE;

        for (int i = 0; i < channelCount; i++) {
            channelInfoArray[offset + CHANNEL_INFO_OFFSET_DETAILS] = fullType;
            channelInfoArray[offset + CHANNEL_INFO_OFFSET_COLOUR_MIN] = colourMin;
            channelInfoArray[offset + CHANNEL_INFO_OFFSET_COLOUR_MAX] = colourMax;
            offset += stride;
        }
    }
    public void setName(String name) {
        NativeNsaShow.jSetName(jNsaShowHandle, name);
    }
    /**
     * Puts the given native scene handle at the given index in the show.
     */
    public void setScene(int index, long jSceneHandle) { NativeNsaShow.jSetScene(jNsaShowHandle, index, jSceneHandle); }
    public void setZoneMergeMode(ZoneMergeMode zoneMergeMode) { NativeNsaShow.jSetZoneMergeMode(jNsaShowHandle, zoneMergeMode.getValue()); }

    public void writeToXMLFile(String fileName) {
        NativeNsaShow.jWriteToXMLFile(jNsaShowHandle, fileName);
    }
}

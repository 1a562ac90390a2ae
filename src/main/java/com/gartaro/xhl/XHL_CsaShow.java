package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeCsaShow;

/**
 * The XHL_CsaShow class.
 * A CSA show.
 */
public class XHL_CsaShow extends XHL_Show {

    /**
     * Uses the implicit super() and then allocates the native show.
     */
    public XHL_CsaShow() {
        jshow = NativeCsaShow.jCsaShow3();
    }

    /**
     * CsaShow
     * @param channelCount      Number of channels.
     */
    public XHL_CsaShow(int channelCount) {
        // The parent constructor runs before the native show is allocated, so jshow is assigned
        // after it.
        super(channelCount);
        jshow = NativeCsaShow.jCsaShow2(channelCount);
    }

    /**
     * CsaShow
     * @param channelCount      Number of channels.
     * @param sceneCount        Number of scenes.
     */
    public XHL_CsaShow(int channelCount, int sceneCount) {
        super(channelCount, sceneCount);

        jshow = NativeCsaShow.jCsaShow1(channelCount, sceneCount);
    }

    /**
     * Export to byte array.
     * @param data              The array to export to.
     * @param endianness        The endianness.
     * @return True if no problem appens, false otherwise.
     */
    public boolean exportToByteArray(XHL_ByteArray data, XHL_Type.Endianness endianness) {

        // jshow is 0 after finalize. Each public method checks it and returns false, null or
        // nothing instead of passing 0 to native code.
        if (jshow == 0)
            return false;

        return NativeCsaShow.jexportToByteArray(jshow, data.getCppPtr(), endianness.getValue());
    }

    @Override
    public void finalize() {
        // Frees the native show and zeroes jshow, so the guards in the other methods stop later
        // native calls.
        NativeCsaShow.jdeleteCsaShow(jshow);
        jshow = 0;
    }

    /**
     * Gets a scene.
     * @param index             Zero-based index of.
     * @return A scene.
     */
    public XHL_CsaScene getScene(int index) {

        if (jshow == 0)
            return null;

        // Returns a new wrapper each call, or null once the show has been released.
        return new XHL_CsaScene(NativeCsaShow.jgetScene(jshow, index));
    }

    /**
     * Load from byte array.
     * @param show              The show.
     * @param endianness        The endianness.
     * @return True if no problem appens, false otherwise.
     */
    public boolean loadFromByteArray(XHL_ByteArray show, XHL_Type.Endianness endianness) {

        if (jshow == 0)
            return false;

        // Two-argument form: no channel count is passed, unlike jloadFromByteArray1.
        return NativeCsaShow.jloadFromByteArray2(jshow, show.getCppPtr(), endianness.getValue());
    }

    /**
     * Removes the scene described by index.
     * @param index             Zero-based index of.
     */
    public void removeScene(int index) {
        if (jshow == 0)
            return;

        NativeCsaShow.jremoveScene(jshow, index);
    }

    /**
     * Sets a scene.
     * @param index             Zero-based index of.
     * @param scene             The scene.
     */
    public void setScene(int index,  XHL_CsaScene scene) {
        if (jshow == 0)
            return;

        // scene must not be null. Only its native pointer is stored at index.
        NativeCsaShow.jsetScene(jshow, index, scene.getCppPtr());
    }

    /**
     * Load from byte array.
     * @param array             The show.
     * @param endianness        The endianness.
     * @param channelCount      Number of channels.
     * @return True if no problem appens, false otherwise.
     */
    public boolean loadFromByteArray(XHL_ByteArray array, XHL_Type.Endianness endianness, int channelCount) {
        if (jshow == 0)
            return false;

        return NativeCsaShow.jloadFromByteArray1(jshow, array.getCppPtr(), endianness.getValue(), channelCount);
    }
}

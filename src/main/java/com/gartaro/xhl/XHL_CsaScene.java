package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeCsaScene;

/**
 * The XHL_CsaScene class.
 * The scene of a CSA show.
 */
public class XHL_CsaScene extends XHL_Scene {

    /**
     * Wraps an existing native scene pointer without allocating one.
     */
    public XHL_CsaScene(long scene) {
        super(scene);
    }

    /**
     * CsaScene.
     * Construct a new instance of XHL_CsaScene with memory.
     * @param show              The show.
     */
    public XHL_CsaScene(XHL_CsaShow show) {
        // super(show) runs first. jscene is then replaced with a new native scene created inside
        // show.
        super(show);
        jscene = NativeCsaScene.jcsaScene(show.getCppPtr());
    }

    /**
     * Adds a step.
     * @param s                 A XHL_CsaStep to process.
     */
    public void addStep(XHL_CsaStep s) {
        // s must not be null. Only its native pointer is passed.
        NativeCsaScene.jaddStep(jscene, s.getCppPtr());
    }

    /**
     * Export bytearray.
     * @param data          The array to export to.
     * @param endianness    Specifies how to write data, in big, little or native endiness.
     * @return True if no problem appens, false otherwise.
     */
    public boolean exportToByteArray(XHL_ByteArray data, XHL_Type.Endianness endianness) {
        // Returns false on failure instead of throwing. data must not be null.
        return NativeCsaScene.jexportToByteArray(jscene, data.getCppPtr(), endianness.getValue());
    }

    /**
     * Gets the fade transition.
     * @return True if fade.
     */
    public boolean getFadeTransition() {
        return NativeCsaScene.jgetFadeTransition(jscene);
    }

    /**
     * Gets a step.
     * @param index             Zero-based index of step to retrieve
     * @return A step.
     */
    public XHL_CsaStep getStep(int index) {
        // Each call creates a new Java wrapper around the native step pointer.
        return new XHL_CsaStep(NativeCsaScene.jgetStep(jscene, index));
    }

    /**
     * Gets a count of the steps.
     * @return The number of steps.
     */
    public int getStepsCount() {
        // Native count narrowed to int.
        return (int)NativeCsaScene.jgetStepsCount(jscene);
    }

    /**
     * Load from byte array.
     * @param array         The array to load data from.
     * @param endianness    The endianness.
     * @param channelCount  Number of channels.
     * @return True if no problem appens, false otherwise.
     */
    public boolean loadFromByteArray(XHL_ByteArray array, XHL_Type.Endianness endianness, int channelCount) {
        // channelCount tells the native loader how many channel values each step contains.
        return NativeCsaScene.jloadFromByteArray(jscene, array.getCppPtr(), endianness.getValue(), channelCount);
    }

    /**
     * Removes the step described by index.
     * @param index             Zero-based index of.
     */
    public void removeStep(int index) {
        NativeCsaScene.jremoveStep(jscene, index);
    }

    /**
     * Sets a channels count.
     * @param channelCount  Number of channels.
     */
    public void setChannelsCount(int channelCount) {
        NativeCsaScene.jsetChannelsCount(jscene, channelCount);
    }

    /**
     * Sets a fade transition.
     * @param fadeTransition    True to fade transition.
     */
    void setFadeTansition(boolean fadeTransition) {
        // Package-private, unlike the public getter.
        NativeCsaScene.jsetFadeTansition(jscene, fadeTransition);
    }

    /**
     * Sets a step.
     * @param index             Zero-based index of step to set.
     * @param step              The step.
     */
    public void setStep(int index, XHL_CsaStep step) {
        NativeCsaScene.jsetStep(jscene, index, step.getCppPtr());
    }
}

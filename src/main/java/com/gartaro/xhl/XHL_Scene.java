package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeScene;

import java.util.ArrayList;

/**
 * "XHL_Scene" class is the parent class for all scenes.
 */
public class XHL_Scene {

    /**
     * Instantiates a new scene.
     */
    public XHL_Scene(XHL_Show show) {

    }

    /**
     * Add a time trigger to trigger this scene.
     * 
     * @param triger
     *            a time trigger
     */
    public void addTimeTriger(XHL_TimeTrigger triger) {
        // triger must not be null, because its native pointer is read here.
        NativeScene.jaddTimeTriger(this.jscene, triger.getCppPtr());
    }

    /**
     * Delete and clean contents.
     */
    public void deleteAndCleanContents() {
        NativeScene.jdeleteAndCleanContents(this.jscene);
    }

    /**
     * get duration cycle.
     * 
     * @return the durationCycle
     */
    public int getDurationCycle() {
        // The native result is cast to int. Values outside the int range do not survive the cast.
        return (int) NativeScene.jgetDurationCycle(this.jscene);
    }

    /**
     * get loop count.
     * 
     * @return the loop count.
     */
    public short getLoopCount() {
        return NativeScene.jgetLoopCount(this.jscene);
    }

    /**
     * get the memory size.
     * 
     * @return the memory size
     */
    public int getMemorySize() {
        // Narrowed to int in the same way as getDurationCycle().
        return (int) NativeScene.jgetMemorySize(this.jscene);
    }

    /**
     * get scene name.
     * 
     * @return the scene name
     */
    public String getName() {
        return NativeScene.jgetName(this.jscene);
    }

    /**
     * Get index of the next scene to play if next scene is used (only use with
     * certain type of video/scene player (eCalibrage ...)).
     * 
     * @return index of the next scene to play
     */
    public int getNextSceneIndex() {
        return NativeScene.jgetNextSceneIndex(this.jscene);
    }

    /**
     * Gets the picture of the scene.
     * 
     * @return the picture
     */
    public XHL_IStream getPicture() {
        // Each call wraps the native picture in a new XHL_IStream object. Two calls never return
        // the same Java object.
        return new XHL_IStream(NativeScene.jgetPicture(this.jscene));
    }

    /**
     * Get the value of the trigger port.
     * 
     * @return the value of the trigger port
     */
    public int getPortTriger() {
        return NativeScene.jgetPortTriger(this.jscene);
    }

    /**
     * Get the time trigger at the given index, reusing the cached wrapper for
     * the same native object if there is one.
     */
    public XHL_TimeTrigger getTimeTriger(int index) {
        for (int j = 0; j < listTimeTrigger.size(); j++) {
            // The native lookup runs again for every cached entry. Its pointer is compared with
            // each wrapper's pointer, so one native trigger always maps to the same wrapper.
            if (listTimeTrigger.get(j).getCppPtr() == NativeScene.jgetTimeTriger(this.jscene, index)) {
                return listTimeTrigger.get(j);
            }
        }

        // No cached wrapper matched, so a new one is created and remembered for later calls that
        // resolve to the same pointer.
        XHL_TimeTrigger trigger = new XHL_TimeTrigger(NativeScene.jgetTimeTriger(this.jscene, index));
        listTimeTrigger.add(trigger);
        return trigger;
    }

    /**
     * get the time trigger count.
     */
    public int getTimeTriggerCount() {
        return (int) NativeScene.jgetTimeTriggerCount(this.jscene);
    }

    /**
     * get if or not we use a next scene.
     * 
     * @return the useNextScene
     */
    public boolean getUseNextScene() {
        return NativeScene.jgetUseNextScene(this.jscene);
    }

    public short getValueAt(int index, int chanNumber) {
        // Cast to short. A channel value above 32767, such as 40000, comes back as 40000 - 65536 =
        // -25536.
        return (short) NativeScene.jgetValueAt(this.jscene, index, chanNumber);
    }

    public void getValuesAt(short count, int index) {
        NativeScene.jgetValuesAt(this.jscene, count, index);
    }

    /**
     * Check if the scene is a jumped one. A jumped scene is calculate by the
     * previous scene (group with other scene in a hub) and can't be selected by
     * the user.
     * 
     * @return true, if is a jumped scene
     */
    public boolean isJumpedScene() {
        return NativeScene.jisJumpedScene(this.jscene);
    }

    /**
     * is valid.
     */
    public boolean isValid() {
        return NativeScene.jisValid(this.jscene);
    }

    /**
     * Removes the time trigger.
     * 
     * @param count
     *            the count of time trigger to remove
     */
    public void removeTimeTriger(int count) {
        NativeScene.jremoveTimeTriger(this.jscene, count);
    }

    /**
     * Sets the value in order to tell if we have a jumped scene.
     * 
     * @param value
     *            the value
     */
    public void setJumpedScene(boolean value) {
        NativeScene.jsetJumpedScene(this.jscene, value);
    }

    /**
     * Set the loop count.
     * 
     * @param countLoop
     *            the count loop
     */
    public void setLoopCount(short countLoop) {
        NativeScene.jsetLoopCount(this.jscene, countLoop);
    }

    /**
     * Sets the name.
     * 
     * @param name
     *            the name
     */
    public void setName(String name) {
        NativeScene.jsetName(this.jscene, name);
    }

    /**
     * Set the index of the next scene to play if next scene is used
     * (only use with certain type of video/scene player (eCalibrage ...)).
     * 
     * @param value
     *            the new index of the next scene to play
     */
    public void setNextSceneIndex(int value) {
        NativeScene.jsetNextSceneIndex(this.jscene, value);
    }

    /**
     * Sets the picture.
     * 
     * @param inputStream
     *            the new picture
     */
    public void setPicture(XHL_IStream inputStream) {
        // inputStream must not be null, because its native pointer is read here.
        NativeScene.jsetPicture(this.jscene, inputStream.getCppPtr());
    }

    /**
     * Set the value to wait on the trigger port (the scene will be played when
     * trigger receive this value).
     * 
     * @param triggerValue
     *            value to wait on the trigger port
     */
    public void setPortTriger(short triggerValue) {
        NativeScene.jsetPortTriger(this.jscene, triggerValue);
    }

    /**
     * set time trigger.
     */
    public void setTimeTrigger(int index, XHL_TimeTrigger value) {
        // value must not be null. Only its native pointer is stored, so the time-trigger cache
        // used by getTimeTriger() is not updated.
        NativeScene.jsetTimeTrigger(this.jscene, index, value.getCppPtr());
    }

    /**
     * Sets the use next scene.
     * 
     * @param value
     *            the useNextScene to set
     */
    public void setUseNextScene(boolean value) {
        NativeScene.jsetUseNextScene(this.jscene, value);
    }

    /** The jscene native object */
    protected long jscene;

    private ArrayList<XHL_TimeTrigger> listTimeTrigger;

    public XHL_Scene(long jscene) {
        // The time-trigger cache used by getTimeTriger() is created here. Wrappers are matched to
        // native triggers by pointer.
        this.jscene = jscene;
        this.listTimeTrigger = new ArrayList<XHL_TimeTrigger>();

    }

    @Override
    public void finalize() {

    }

    public long getCppPtr() {
        // Raw handle for passing this scene to other native calls.
        return jscene;
    }
};

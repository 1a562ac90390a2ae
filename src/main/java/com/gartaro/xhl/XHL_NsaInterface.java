/*
 * Interface wrapper for the Nsa type. It writes and checks shows, creates scene indexes and
 * reports capacity limits, and each method forwards jinterface to a NativeNsaInterface call.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeNsaInterface;

public class XHL_NsaInterface extends XHL_Interface {
    public XHL_NsaInterface (long cpp) {
        super(cpp);
    }

    /**
     * Each call creates a new native scene index; XHL_NsaShow.reindexScenes(XHL_NsaInterface) uses
     * it and deletes the index it replaces.
     */
    public XHL_SceneIndex createSceneIndex() {
        return new XHL_SceneIndex(NativeNsaInterface.jCreateSceneIndex(jinterface));
    }
    public boolean writeShow(XHL_NsaShow nsaShow) {
        // Passes the show's handle field directly; unlike XHL_NsaShow's own methods, no
        // zero-handle check runs here.
        return NativeNsaInterface.jWriteShow(jinterface, nsaShow.jNsaShowHandle);
    }
    public boolean checkShow(XHL_NsaShow nsaShow) {
        return NativeNsaInterface.jCheckShow(jinterface, nsaShow.jNsaShowHandle);
    }
    public boolean isConditionPortMaskAvailable() {
        return NativeNsaInterface.jIsConditionPortMaskAvailable(jinterface);
    }
    public int getMaxChannelCount() {
        return NativeNsaInterface.jGetMaxChannelCount(jinterface);
    }
    public int getMaxZoneCount() {
        return NativeNsaInterface.jGetMaxZoneCount(jinterface);
    }
    public int getMaxSceneCount() {
        return NativeNsaInterface.jGetMaxSceneCount(jinterface);
    }
    public int getMaxStepCount(int zoneNumber, int maxForSceneNumber) {
        // Both numbers are passed to native code unchanged, so the limit can differ per zone and
        // per scene.
        return NativeNsaInterface.jGetMaxStepCount(jinterface, zoneNumber, maxForSceneNumber);
    }
    public int getMaxStepCountInsideScene() {
        return NativeNsaInterface.jGetMaxStepCountInsideScene(jinterface);
    }
    public int getMaxTimeTriggerCount() {
        return NativeNsaInterface.jGetMaxTimeTriggerCount(jinterface);
    }
}

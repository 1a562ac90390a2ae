/*
 * Wraps a native scene created for a given show and zone, and tracks the steps and trigger objects
 * it creates or receives so that deleteScene can delete them first. Each public method checks the
 * handle, so any use after deleteScene throws IllegalStateException. Triggers are built as
 * XHL_NsaTca objects, each with a start-scene action plus a condition.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeNsaScene;

import java.util.ArrayList;

public class XHL_NsaScene {
    long jNsaShowHandle;
    long jNsaZoneHandle;
    long jNsaSceneHandle;

    /**
     * Ownership lists: deleteScene deletes every entry before the native scene itself.
     */
    ArrayList<XHL_NsaStep> xhlNsaStepList = new ArrayList<>();
    ArrayList<XHL_NsaTca> xhlNsaTcaList = new ArrayList<>();

    public XHL_NsaScene(long jNsaShowHandle, long jNsaZoneHandle) {
        this.jNsaShowHandle = jNsaShowHandle;
        this.jNsaZoneHandle = jNsaZoneHandle;
        jNsaSceneHandle = NativeNsaScene.jCreateScene(jNsaShowHandle, jNsaZoneHandle);
    }

    public XHL_NsaScene(long jNsaShowHandle, long jNsaZoneHandle, String name) {
        this(jNsaShowHandle, jNsaZoneHandle);
        setName(name);
    }

    private void checkSceneHandle() {
        if (jNsaSceneHandle == 0) throw new IllegalStateException("Scene handle is zero - are you using the scene after it has been deleted?");
    }

    /**
     * The trigger starts the given scene but belongs to this scene's list, so it is deleted with
     * this scene, not with the target.
     */
    public XHL_NsaTca addStartSceneNsaTca(XHL_NsaScene scene) {
        checkSceneHandle();
        XHL_NsaTca tca = new XHL_NsaTca(jNsaShowHandle);
        tca.addAction(new XHL_NsaTcaAction.XHL_NsaTcaActionStartScene(tca, scene.jNsaSceneHandle));
        xhlNsaTcaList.add(tca);
        return tca;
    }
    public void addStep(XHL_NsaStep nsaStep) {
        checkSceneHandle();
        NativeNsaScene.jAddStep(jNsaSceneHandle, nsaStep.jNsaStepHandle);
        xhlNsaStepList.add(nsaStep);
    }
    public XHL_NsaStep createStep(int[] channelValues) {
        checkSceneHandle();
        XHL_NsaStep step = new XHL_NsaStep(jNsaShowHandle, jNsaZoneHandle, jNsaSceneHandle, channelValues);
        addStep(step);
        return step;
    }
    /**
     * The order is triggers, then steps, then the native scene. Zeroing the handle makes any later
     * call, including a second deleteScene, throw.
     */
    public void deleteScene() {
        checkSceneHandle();
        for (XHL_NsaTca nsaTca : xhlNsaTcaList) nsaTca.deleteNsaTca();
        xhlNsaTcaList.clear();
        for (XHL_NsaStep nsaStep : xhlNsaStepList) nsaStep.deleteStep();
        xhlNsaStepList.clear();
        NativeNsaScene.jDeleteScene(jNsaSceneHandle);
        jNsaSceneHandle = 0;
    }
    public void setLoopCount(int loopCount) {
        checkSceneHandle();
        NativeNsaScene.jSetLoopCount(jNsaSceneHandle, loopCount);
        // Setting any loop count also turns on stop-at-end.
        NativeNsaScene.jSetStopAtEnd(jNsaSceneHandle, true);
    }
    public void setName(String name) {
        checkSceneHandle();
        NativeNsaScene.jSetName(jNsaSceneHandle, name);
    }

    /**
     * Chains scenes: when this scene is about to stop, the trigger starts nextScene.
     */
    public XHL_NsaTca setNextScene(XHL_NsaScene nextScene) {
        checkSceneHandle();
        XHL_NsaTca nsaTca = addStartSceneNsaTca(nextScene);
        nsaTca.addCondition(new XHL_NsaTcaCondition.XHL_NsaTcaConditionStateIsAboutToStop(nsaTca, jNsaSceneHandle));
        return nsaTca;
    }

    public XHL_NsaTca setPortTrigger(int port, boolean requiredValue) {
        checkSceneHandle();
        // Here the start action targets this scene itself, so it starts when the port condition is
        // met.
        XHL_NsaTca nsaTca = addStartSceneNsaTca(this);
        nsaTca.addCondition(new XHL_NsaTcaCondition.XHL_NsaTcaConditionPortRiseUp(nsaTca, port, requiredValue));
        return nsaTca;
    }
}

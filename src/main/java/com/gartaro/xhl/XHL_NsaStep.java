/*
 * Wraps a native step created in a show and keeps its zone and scene handles alongside. Channel
 * values and wait time are forwarded to native code. deleteStep zeroes the handle, so any later
 * call throws IllegalStateException.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeNsaStep;

public class XHL_NsaStep {
    long jNsaShowHandle;
    long jNsaZoneHandle;
    long jNsaSceneHandle;
    long jNsaStepHandle;

    public XHL_NsaStep(long jshow, long jZone, long jScene) {
        this.jNsaShowHandle = jshow;
        this.jNsaZoneHandle = jZone;
        this.jNsaSceneHandle = jScene;
        // The native step is created from the show handle only; the zone and scene handles are
        // just stored.
        jNsaStepHandle = NativeNsaStep.jCreateStep(jshow);
    }

    private void checkStepHandle() {
        if (jNsaStepHandle == 0) throw new IllegalStateException("Step handle is zero - are you using the step after it has been deleted?");
    }

    public void deleteStep() {
        checkStepHandle();
        NativeNsaStep.jDeleteStep(jNsaStepHandle);
        jNsaStepHandle = 0;
    }

    public void setValues(int[] channelValues, boolean fade) {
        checkStepHandle();
        NativeNsaStep.jSetValues(jNsaStepHandle, channelValues, fade);
    }

    public void setWaitTime(long timeMs) {
        checkStepHandle();
        NativeNsaStep.jSetWaitTime(jNsaStepHandle, timeMs);
    }

    public XHL_NsaStep(long jNsaShowHandle, long jNsaZoneHandle, long jNsaSceneHandle, int[] channelValues) {
        this(jNsaShowHandle, jNsaZoneHandle, jNsaSceneHandle);
        // Applies the values with fade on; XHL_NsaScene.createStep builds steps this way.
        setValues(channelValues, true);
    }
}

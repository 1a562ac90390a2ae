// Stand-in for the hardware library's native side: Robolectric shadow of com.gartaro.xhl.declaration.NativeNsaStep: a step of a scene: channel values held for a time.
package standin.xhl;

import com.gartaro.xhl.declaration.NativeNsaStep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeNsaStep.class)
public class ShadowNativeNsaStep {

    @Implementation
    protected static long jCreateStep(long cPtr) {
        return SimulatedLightingInterface.add(new SimulatedLightingInterface.Step(cPtr));
    }

    @Implementation
    protected static void jDeleteStep(long cPtr) {
        SimulatedLightingInterface.delete(cPtr);
    }

    /** XHL_NsaStep passes whether the step fades in as the flag. */
    @Implementation
    protected static void jSetValues(long cPtr, int[] values, boolean waitTimeIsInSeconds) {
        SimulatedLightingInterface.Step step = SimulatedLightingInterface.get(cPtr, SimulatedLightingInterface.Step.class);
        if (step != null) {
            step.values = values == null ? new int[0] : values.clone();
            step.fade = waitTimeIsInSeconds;
        }
    }

    @Implementation
    protected static void jSetWaitTime(long cPtr, long WaitTime) {
        SimulatedLightingInterface.Step step = SimulatedLightingInterface.get(cPtr, SimulatedLightingInterface.Step.class);
        if (step != null) step.waitTime = WaitTime;
    }
}

// Stand-in for the hardware library's native side: Robolectric shadow of com.gartaro.xhl.declaration.NativeNsaScene: a scene of a show being built, with its steps and loop count.
package standin.xhl;

import com.gartaro.xhl.declaration.NativeNsaScene;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeNsaScene.class)
public class ShadowNativeNsaScene {

    /** XHL_NsaScene passes the show and the zone. */
    @Implementation
    protected static long jCreateScene(long cPtr, long sceneIndex) {
        return SimulatedLightingInterface.add(new SimulatedLightingInterface.Scene(cPtr));
    }

    @Implementation
    protected static void jSetName(long scenePtr, String name) {
        SimulatedLightingInterface.Scene scene = SimulatedLightingInterface.get(scenePtr, SimulatedLightingInterface.Scene.class);
        if (scene != null) scene.name = name == null ? "" : name;
    }

    @Implementation
    protected static void jDeleteScene(long cPtr) {
        SimulatedLightingInterface.delete(cPtr);
    }

    @Implementation
    protected static void jAddStep(long cPtr, long step) {
        SimulatedLightingInterface.Scene scene = SimulatedLightingInterface.get(cPtr, SimulatedLightingInterface.Scene.class);
        if (scene != null && SimulatedLightingInterface.get(step, SimulatedLightingInterface.Step.class) != null) {
            synchronized (SimulatedLightingInterface.class) {
                scene.steps.add(step);
            }
        }
    }

    @Implementation
    protected static void jSetLoopCount(long cPtr, int n) {
        SimulatedLightingInterface.Scene scene = SimulatedLightingInterface.get(cPtr, SimulatedLightingInterface.Scene.class);
        if (scene != null) scene.loopCount = n;
    }

    @Implementation
    protected static void jSetStopAtEnd(long cPtr, boolean b) {
        SimulatedLightingInterface.Scene scene = SimulatedLightingInterface.get(cPtr, SimulatedLightingInterface.Scene.class);
        if (scene != null) scene.stopAtEnd = b;
    }
}

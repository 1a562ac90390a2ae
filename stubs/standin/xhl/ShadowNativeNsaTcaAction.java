// Stand-in for the hardware library's native side: Robolectric shadow of com.gartaro.xhl.declaration.NativeNsaTcaAction: the action of a TCA that starts a scene.
package standin.xhl;

import com.gartaro.xhl.declaration.NativeNsaTcaAction;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeNsaTcaAction.class)
public class ShadowNativeNsaTcaAction {

    @Implementation
    protected static long jNsaTcaActionStartScene(long cPtr, long scene, boolean interruptCurrentScene) {
        return SimulatedLightingInterface.add(new SimulatedLightingInterface.Action(
                SimulatedLightingInterface.showOfTca(cPtr), scene, interruptCurrentScene));
    }

    @Implementation
    protected static long jDeleteTcaAction(long cPtr) {
        SimulatedLightingInterface.delete(cPtr);
        return 0;
    }
}

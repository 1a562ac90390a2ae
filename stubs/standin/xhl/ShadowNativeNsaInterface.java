// Stand-in for the hardware library's native side: Robolectric shadow of com.gartaro.xhl.declaration.NativeNsaInterface: the simulated lighting interface's show memory, its limits, and the writing of a show.
package standin.xhl;

import com.gartaro.xhl.declaration.NativeNsaInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeNsaInterface.class)
public class ShadowNativeNsaInterface {

    @Implementation
    protected static boolean jWriteShow(long cPtr, long show) {
        return SimulatedLightingInterface.writeShow(show);
    }

    @Implementation
    protected static boolean jCheckShow(long cPtr, long nsafile) {
        return SimulatedLightingInterface.checkShow(nsafile);
    }

    @Implementation
    protected static int jGetMaxZoneCount(long cPtr) {
        return SimulatedLightingInterface.MAX_ZONE_COUNT;
    }

    @Implementation
    protected static int jGetMaxChannelCount(long cPtr) {
        return SimulatedLightingInterface.MAX_CHANNEL_COUNT;
    }

    @Implementation
    protected static int jGetMaxSceneCount(long cPtr) {
        return SimulatedLightingInterface.MAX_SCENE_COUNT;
    }

    @Implementation
    protected static int jGetMaxTimeTriggerCount(long cPtr) {
        return SimulatedLightingInterface.MAX_TIME_TRIGGER_COUNT;
    }

    @Implementation
    protected static int jGetMaxStepCount(long cPtr, int channelsCount, int timeTriggerCount) {
        return SimulatedLightingInterface.MAX_STEP_COUNT;
    }

    @Implementation
    protected static int jGetMaxStepCountInsideScene(long cPtr) {
        return SimulatedLightingInterface.MAX_STEP_COUNT_INSIDE_SCENE;
    }

    @Implementation
    protected static boolean jIsConditionPortMaskAvailable(long cPtr) {
        return true;
    }
}

// Stand-in for the hardware library's native side: Robolectric shadow of com.gartaro.xhl.declaration.NativeNsaZone: a zone of a show being built, with its channels and scenes.
package standin.xhl;

import com.gartaro.xhl.declaration.NativeNsaZone;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeNsaZone.class)
public class ShadowNativeNsaZone {

    /** A zone of the show (cPtr) taking the channels marked true. */
    @Implementation
    protected static long jCreateZone2(long cPtr, boolean[] assignedScenes) {
        return SimulatedLightingInterface.add(new SimulatedLightingInterface.Zone(cPtr,
                assignedScenes == null ? new boolean[0] : assignedScenes.clone()));
    }

    /** XHL_NsaZone passes the show, the zone and the scene. */
    @Implementation
    protected static void jAddScene(long cPtr, long nsaScene, long sceneidx) {
        SimulatedLightingInterface.Zone zone = SimulatedLightingInterface.get(nsaScene, SimulatedLightingInterface.Zone.class);
        if (zone != null && SimulatedLightingInterface.get(sceneidx, SimulatedLightingInterface.Scene.class) != null) {
            synchronized (SimulatedLightingInterface.class) {
                zone.scenes.add(sceneidx);
            }
        }
    }

    @Implementation
    protected static void jDeleteZone(long cPtr) {
        SimulatedLightingInterface.delete(cPtr);
    }

    @Implementation
    protected static void jSetName(long cPtr, String name) {
        SimulatedLightingInterface.Zone zone = SimulatedLightingInterface.get(cPtr, SimulatedLightingInterface.Zone.class);
        if (zone != null) zone.name = name == null ? "" : name;
    }

    @Implementation
    protected static void jSetSceneMergeMode(long cPtr, int mergeMode) {
        SimulatedLightingInterface.Zone zone = SimulatedLightingInterface.get(cPtr, SimulatedLightingInterface.Zone.class);
        if (zone != null) zone.sceneMergeMode = mergeMode;
    }

    @Implementation
    protected static void jSetStartScene(long cPtr, long sceneIndex) {
        SimulatedLightingInterface.Zone zone = SimulatedLightingInterface.get(cPtr, SimulatedLightingInterface.Zone.class);
        if (zone != null) zone.startScene = sceneIndex;
    }
}

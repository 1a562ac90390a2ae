// Stand-in for the hardware library's native side: Robolectric shadow of com.gartaro.xhl.declaration.NativeNsaShow: a show being built, kept by SimulatedLightingInterface until deleted.
package standin.xhl;

import com.gartaro.xhl.declaration.NativeNsaShow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeNsaShow.class)
public class ShadowNativeNsaShow {

    @Implementation
    protected static long jCreateShow(int channelsCount) {
        SimulatedLightingInterface.Show show = new SimulatedLightingInterface.Show();
        show.channelCount = channelsCount;
        return SimulatedLightingInterface.add(show);
    }

    @Implementation
    protected static void jDeleteShow(long cPtr) {
        SimulatedLightingInterface.deleteShow(cPtr);
    }

    @Implementation
    protected static void jAddZone(long cPtr, long nsazone) {
        SimulatedLightingInterface.Show show = SimulatedLightingInterface.get(cPtr, SimulatedLightingInterface.Show.class);
        if (show != null && SimulatedLightingInterface.get(nsazone, SimulatedLightingInterface.Zone.class) != null) {
            synchronized (SimulatedLightingInterface.class) {
                show.zones.add(nsazone);
            }
        }
    }

    @Implementation
    protected static void jSetAllShowChannelTypes(long cPtr, int[] types) {
        SimulatedLightingInterface.Show show = SimulatedLightingInterface.get(cPtr, SimulatedLightingInterface.Show.class);
        if (show != null && types != null) show.channelTypes = types.clone();
    }

    @Implementation
    protected static void jSetChannelCount(long cPtr, int channelCount) {
        SimulatedLightingInterface.Show show = SimulatedLightingInterface.get(cPtr, SimulatedLightingInterface.Show.class);
        if (show != null) show.channelCount = channelCount;
    }

    @Implementation
    protected static void jSetZoneMergeMode(long cPtr, int zoneMergeMode) {
        SimulatedLightingInterface.Show show = SimulatedLightingInterface.get(cPtr, SimulatedLightingInterface.Show.class);
        if (show != null) show.zoneMergeMode = zoneMergeMode;
    }

    @Implementation
    protected static void jSetName(long cPtr, String name) {
        SimulatedLightingInterface.Show show = SimulatedLightingInterface.get(cPtr, SimulatedLightingInterface.Show.class);
        if (show != null) show.name = name == null ? "" : name;
    }
}

// Stand-in for the hardware library's native side: Robolectric shadow of com.gartaro.xhl.declaration.NativeDmxIoInterface: the simulated lighting interface's DMX universes.
package standin.xhl;

import com.gartaro.xhl.declaration.NativeDmxIoInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeDmxIoInterface.class)
public class ShadowNativeDmxIoInterface {

    @Implementation
    protected static long jgetDmxUniverse(long objectCpp, long index) {
        return SimulatedLightingInterface.universe(index);
    }

    @Implementation
    protected static long jgetUniversesCount(long objectCpp) {
        return SimulatedLightingInterface.UNIVERSE_COUNT;
    }

    @Implementation
    protected static boolean jsetDmxIoMode(long objectCpp) {
        return SimulatedLightingInterface.setDmxIoMode();
    }
}

// Stand-in for the hardware library's native side: Robolectric shadow of com.gartaro.xhl.declaration.NativeDmxUniverse: a universe of the simulated lighting interface keeps the DMX values sent to it.
package standin.xhl;

import com.gartaro.xhl.declaration.NativeDmxUniverse;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeDmxUniverse.class)
public class ShadowNativeDmxUniverse {

    @Implementation
    protected static int jgetIoMode(long cPtr) {
        return SimulatedLightingInterface.ioMode(cPtr);
    }

    @Implementation
    protected static boolean jisIoModeSupported(long cPtr, int mode) {
        return SimulatedLightingInterface.isIoModeSupported(mode);
    }

    @Implementation
    protected static boolean jsetIoMode(long cPtr, int mode) {
        return SimulatedLightingInterface.setIoMode(cPtr, mode);
    }

    @Implementation
    protected static boolean jsendDmx(long cPtr, long dmxframes) {
        return SimulatedLightingInterface.sendDmx(cPtr, dmxframes);
    }

    @Implementation
    protected static long jgetChannelCount(long cPtr) {
        return SimulatedLightingInterface.CHANNELS_PER_UNIVERSE;
    }
}

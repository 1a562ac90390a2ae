// Stand-in for the hardware library's native side: Robolectric shadow of com.gartaro.xhl.declaration.NativeXhl, answering for the one simulated lighting interface (SimulatedLightingInterface).
package standin.xhl;

import com.gartaro.xhl.declaration.NativeXhl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The library: its version, a scan that finds the simulated device, and the device list.
 * loadLibrary is not shadowed: under Robolectric its System.loadLibrary does nothing.
 */
@Implements(NativeXhl.class)
public class ShadowNativeXhl {

    @Implementation
    protected static String jgetVersion() {
        return SimulatedLightingInterface.LIBRARY_VERSION;
    }

    @Implementation
    protected static int jenumerate(Object callBackEnumerate) {
        return SimulatedLightingInterface.enumerate(callBackEnumerate);
    }

    @Implementation
    protected static int jgetDeviceCount() {
        return SimulatedLightingInterface.deviceCount();
    }

    @Implementation
    protected static long jgetDevice(int index) {
        return SimulatedLightingInterface.device(index);
    }

    @Implementation
    protected static void jrefreshNetworksList() {
    }

    /** Each test starts with a device never scanned. */
    @Resetter
    public static void reset() {
        SimulatedLightingInterface.reset();
    }
}

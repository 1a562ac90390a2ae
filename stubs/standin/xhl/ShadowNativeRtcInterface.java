// Stand-in for the hardware library's native side: Robolectric shadow of com.gartaro.xhl.declaration.NativeRtcInterface: the simulated lighting interface's clock gives its place and time zone.
package standin.xhl;

import com.gartaro.xhl.declaration.NativeRtcInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeRtcInterface.class)
public class ShadowNativeRtcInterface {

    @Implementation
    protected static double jgetLatitude(long cPtr) {
        return SimulatedLightingInterface.latitude();
    }

    @Implementation
    protected static double jgetLongitude(long cPtr) {
        return SimulatedLightingInterface.longitude();
    }

    /** Minutes from UTC. */
    @Implementation
    protected static int jgetTimeZone(long cPtr) {
        return SimulatedLightingInterface.timeZoneMinutes();
    }
}

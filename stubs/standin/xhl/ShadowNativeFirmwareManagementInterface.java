// Stand-in for the hardware library's native side: Robolectric shadow of com.gartaro.xhl.declaration.NativeFirmwareManagementInterface: the simulated lighting interface's firmware version.
package standin.xhl;

import com.gartaro.xhl.declaration.NativeFirmwareManagementInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeFirmwareManagementInterface.class)
public class ShadowNativeFirmwareManagementInterface {

    @Implementation
    protected static int jgetDeviceFirmwareVersion(long handle) {
        return SimulatedLightingInterface.firmwareVersion();
    }

    @Implementation
    protected static boolean jisDeviceFirmwareCompatible(long handle) {
        return !SimulatedLightingInterface.firmwareTooOld();
    }

    @Implementation
    protected static String jBCDVersionToString(int bcdVersion) {
        return SimulatedLightingInterface.bcdVersionToString(bcdVersion);
    }
}

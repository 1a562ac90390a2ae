// Stand-in for the hardware library's native side: Robolectric shadow of com.gartaro.xhl.declaration.NativeDevice: the simulated lighting interface's identity, state, opening with a password and its interfaces.
package standin.xhl;

import com.gartaro.xhl.XHL_Device;
import com.gartaro.xhl.declaration.NativeDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeDevice.class)
public class ShadowNativeDevice {

    @Implementation
    protected static String jgetUID(long objectCpp) {
        return SimulatedLightingInterface.UID;
    }

    @Implementation
    protected static String jgetDeviceName(long objectCpp) {
        return SimulatedLightingInterface.NAME;
    }

    @Implementation
    protected static String jgetDeviceTypeName(long objectCpp) {
        return SimulatedLightingInterface.TYPE_NAME;
    }

    @Implementation
    protected static int jgetDeviceTypeId(long objectCpp) {
        return XHL_Device.XHL_DeviceTypeId.XHL_DTI_Unknown.getValue();
    }

    @Implementation
    protected static int jgetDeviceState(long objectCpp) {
        return SimulatedLightingInterface.deviceState();
    }

    @Implementation
    protected static int jgetOwnerBusType(long objectCpp) {
        return SimulatedLightingInterface.busType().getValue();
    }

    @Implementation
    protected static void jsetCredential(long objectCpp, String credential) {
        SimulatedLightingInterface.setCredential(credential);
    }

    @Implementation
    protected static boolean jopen(long objectCpp, boolean force) {
        return SimulatedLightingInterface.open();
    }

    @Implementation
    protected static void jclose(long objectCpp, int jdeviceInterface) {
        SimulatedLightingInterface.close();
    }

    @Implementation
    protected static boolean jisOpen(long objectCpp) {
        return SimulatedLightingInterface.isOpen();
    }

    @Implementation
    protected static boolean jisCommunicationOpen(long objectCpp) {
        return SimulatedLightingInterface.isOpen();
    }

    @Implementation
    protected static boolean jisInterfaceSupported(long objectCpp, int interfaceType) {
        return SimulatedLightingInterface.isInterfaceSupported(interfaceType);
    }

    @Implementation
    protected static long jgetInterface(long objectCpp, int interfaceType) {
        return SimulatedLightingInterface.interfaceHandle(interfaceType);
    }

    @Implementation
    protected static long jgetUsbInterface(long objectCpp) {
        return SimulatedLightingInterface.USB_INTERFACE;
    }

    @Implementation
    protected static long jgetDmxIoInterface(long objectCpp) {
        return SimulatedLightingInterface.DMX_IO_INTERFACE;
    }

    @Implementation
    protected static long jgetNsaInterface(long objectCpp) {
        return SimulatedLightingInterface.NSA_INTERFACE;
    }

    @Implementation
    protected static long jgetRtcInterface(long objectCpp) {
        return SimulatedLightingInterface.RTC_INTERFACE;
    }

    @Implementation
    protected static long jgetFirmwareManagementInterface(long objectCpp) {
        return SimulatedLightingInterface.FIRMWARE_INTERFACE;
    }
}

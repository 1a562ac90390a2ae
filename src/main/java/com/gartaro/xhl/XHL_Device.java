package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeDevice;

import java.util.ArrayList;

/**
 * A device handled by the library. It wraps the native device pointer and hands out the
 * interfaces of the device.
 */
public class XHL_Device extends XHL_Object {

    /**
     * State of the device as given by the native side. The numbers are this Java side's own
     * (the native library that would define them is not available here); the library's stand-in
     * uses the same ones.
     */
    public enum DeviceState {
        /** A code with no constant. */
        DS_Unknown(-1),
        /** Known to the library, communication not open. */
        DS_Disconnected(0),
        /** Open and ready for use. */
        DS_Connected(1),
        /** Opening was refused: the device asks for a credential (password), missing or wrong. */
        DS_PasswordNeeded(2),
        /** Found, but its firmware is too old for this library: it must be updated before use. */
        DS_FirmwareTooOld(3);

        private final int value;

        private DeviceState(int value) {
            this.value = value;
        }

        /**
         * Maps a native code to its constant, DS_Unknown if none matches.
         */
        public static DeviceState safeFromValue(int value) {
            DeviceState ret = DS_Unknown;
            for (DeviceState e : DeviceState.values()) {
                if (e.value == value) {
                    ret = e;
                    break;
                }
            }
            return ret;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Identifier of the type of a device, as given by the native side. Only the fallback for a
     * code with no constant is known on the Java side; getDeviceTypeName gives the text.
     */
    public enum XHL_DeviceTypeId {
        XHL_DTI_Unknown(-1);

        private final int value;

        private XHL_DeviceTypeId(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Handle of the native state listener, 0 while no listener is registered.
     */
    private long jlistener = 0;
    private ArrayList<DeviceStateChangeListener> listeners = new ArrayList<DeviceStateChangeListener>();

    /**
     * @exclude Due exposure of native pointers
     */
    public XHL_Device(long jdevice) {
        super(jdevice);
    }

    public long getCppPtr() {
        return jObject;
    }

    /**
     * Called from native code when the library asserts. The message is shown through XHL_Debug.
     */
    public static void showAssertMessage(final String fMessage, final String fCondition, final String fFile, final int fLine) {
        XHL_Debug.showAssertMessage(fMessage, fCondition, fFile, fLine);
    }

    /// -----------------------------------------------------
    // Notification about device change
    /// -----------------------------------------------------

    /**
     * Called from native code when the state of the device changes.
     */
    private void onDeviceStateChange(int oldState, int newState) {
        DeviceState oldDeviceState = DeviceState.safeFromValue(oldState);
        DeviceState newDeviceState = DeviceState.safeFromValue(newState);
        // A copy is walked, so a listener may add or remove listeners while it is notified.
        ArrayList<DeviceStateChangeListener> current;
        synchronized (listeners) {
            current = new ArrayList<DeviceStateChangeListener>(listeners);
        }
        for (DeviceStateChangeListener listener : current) {
            listener.onDeviceStateChange(this, oldDeviceState, newDeviceState);
        }
    }

    /**
     * Adds a listener of state changes. The native listener is registered with the first one.
     */
    public void addDeviceStateChangeListener(DeviceStateChangeListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener))
                return;
            listeners.add(listener);
            if (jlistener == 0)
                jlistener = NativeDevice.jaddDeviceStateChangeListener(jObject, this);
        }
    }

    /**
     * Removes a listener of state changes. The native listener is removed with the last one.
     */
    public void removeDeviceStateChangeListener(DeviceStateChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
            if (listeners.isEmpty() && jlistener != 0) {
                NativeDevice.jremoveDeviceStateChangeListener(jObject, jlistener);
                jlistener = 0;
            }
        }
    }

    /// -----------------------------------------------------
    // Open /close function
    /// -----------------------------------------------------

    /**
     * Opens the device.
     * @param force True to force the opening.
     * @return True if the device is open.
     */
    public boolean open(boolean force) {
        return NativeDevice.jopen(jObject, force);
    }

    public boolean open() {
        return open(false);
    }

    /**
     * Closes the communication with the device through the given interface.
     */
    public void close(XHL_Interface.InterfaceType deviceInterface) {
        NativeDevice.jclose(jObject, deviceInterface.getValue());
    }

    public boolean isOpen() {
        return NativeDevice.jisOpen(jObject);
    }

    public boolean isCommunicationOpen() {
        return NativeDevice.jisCommunicationOpen(jObject);
    }

    /**
     * Sets up the credential given to the device.
     */
    public void setCredential(String credential) {
        NativeDevice.jsetCredential(jObject, credential);
    }

    public boolean canRestart() {
        return NativeDevice.jcanRestart(jObject);
    }

    public boolean restart(boolean restartDevice, boolean force) {
        return NativeDevice.jrestart(jObject, restartDevice, force);
    }

    /// -----------------------------------------------------
    // Device information
    /// -----------------------------------------------------

    public String getDeviceName() {
        return NativeDevice.jgetDeviceName(jObject);
    }

    public DeviceState getDeviceState() {
        return DeviceState.safeFromValue(NativeDevice.jgetDeviceState(jObject));
    }

    /**
     * Returns XHL_DTI_Unknown when the native id matches no constant.
     */
    public XHL_DeviceTypeId getDeviceTypeId() {
        int id = NativeDevice.jgetDeviceTypeId(jObject);
        for (XHL_DeviceTypeId e : XHL_DeviceTypeId.values()) {
            if (e.getValue() == id)
                return e;
        }
        return XHL_DeviceTypeId.XHL_DTI_Unknown;
    }

    public String getDeviceTypeName() {
        return NativeDevice.jgetDeviceTypeName(jObject);
    }

    public String getUID() {
        return NativeDevice.jgetUID(jObject);
    }

    /**
     * The type of bus used to communicate with this device.
     */
    public XHL_Bus.BusType getOwnerBusType() {
        return XHL_Bus.BusType.safeFromValue(NativeDevice.jgetOwnerBusType(jObject));
    }

    public boolean isInterfaceSupported(XHL_Interface.InterfaceType interfaceType) {
        return NativeDevice.jisInterfaceSupported(jObject, interfaceType.getValue());
    }

    /// -----------------------------------------------------
    // Domain interface retrieving
    /// -----------------------------------------------------
    // Each getter returns a new wrapper, or null when the device has no such interface.

    /**
     * Returns the interface of the given type, as its own class where the library has one.
     */
    public XHL_Interface getInterface(XHL_Interface.InterfaceType interfaceType) {
        long ptr = NativeDevice.jgetInterface(jObject, interfaceType.getValue());
        if (ptr == 0)
            return null;
        switch (interfaceType) {
            case XHL_IT_USB:
                return new XHL_UsbInterface(ptr);
            case XHL_IT_Ethernet:
                return new XHL_EthernetInterface(ptr);
            case XHL_IT_ArtNet:
                return new XHL_ArtNetInterface(ptr);
            case XHL_IT_DmxIo:
                return new XHL_DmxIoInterface(ptr);
            case XHL_IT_DmxComputedStandAlone:
                return new XHL_DmxComputedStandAloneInterface(ptr);
            case XHL_IT_DmxSampledStandAlone:
                return new XHL_DmxSampledStandAloneInterface(ptr);
            case XHL_IT_RTC:
                return new XHL_RtcInterface(ptr);
            case XHL_IT_FirmwareManagement:
                return new XHL_FirmwareManagementInterface(ptr);
            case XHL_IT_Bootloader:
                return new XHL_BootloaderInterface(ptr);
            case XHL_IT_SelfTest:
                return new XHL_SelfTestInterface(ptr);
            case XHL_IT_Dongle:
                return new XHL_DongleInterface(ptr);
            case XHL_IT_RemoteControl:
                return new XHL_RemoteControlInterface(ptr);
            case XHL_IT_DasSettings:
                return new XHL_DasSettingsInterface(ptr);
            case XHL_IT_FileManager:
                return new XHL_FileManagerInterface(ptr);
            case XHL_IT_VirtualArtNet:
                return new XHL_VirtualArtNetInterface(ptr);
            case XHL_IT_Sushi:
                return new XHL_SushiInterface(ptr);
            case XHL_IT_Nsa:
                return new XHL_NsaInterface(ptr);
            default:
                return new XHL_Interface(ptr);
        }
    }

    public XHL_ArtNetInterface getArtNetInterface() {
        long ptr = NativeDevice.jgetArtNetInterface(jObject);
        return ptr == 0 ? null : new XHL_ArtNetInterface(ptr);
    }

    public XHL_BootloaderInterface getBootloaderInterface() {
        long ptr = NativeDevice.jgetBootloaderInterface(jObject);
        return ptr == 0 ? null : new XHL_BootloaderInterface(ptr);
    }

    public XHL_DasSettingsInterface getDasSettingsInterface() {
        long ptr = NativeDevice.jgetDasSettingsInterface(jObject);
        return ptr == 0 ? null : new XHL_DasSettingsInterface(ptr);
    }

    public XHL_DmxComputedStandAloneInterface getDmxComputedStandAloneInterface() {
        long ptr = NativeDevice.jgetDmxComputedStandAloneInterface(jObject);
        return ptr == 0 ? null : new XHL_DmxComputedStandAloneInterface(ptr);
    }

    public XHL_DmxIoInterface getDmxIoInterface() {
        long ptr = NativeDevice.jgetDmxIoInterface(jObject);
        return ptr == 0 ? null : new XHL_DmxIoInterface(ptr);
    }

    public XHL_DmxSampledStandAloneInterface getDmxSampledStandAloneInterface() {
        long ptr = NativeDevice.jgetDmxSampledStandAloneInterface(jObject);
        return ptr == 0 ? null : new XHL_DmxSampledStandAloneInterface(ptr);
    }

    public XHL_DongleInterface getDongleInterface() {
        long ptr = NativeDevice.jgetDongleInterface(jObject);
        return ptr == 0 ? null : new XHL_DongleInterface(ptr);
    }

    public XHL_EthernetInterface getEthernetInterface() {
        long ptr = NativeDevice.jgetEthernetInterface(jObject);
        return ptr == 0 ? null : new XHL_EthernetInterface(ptr);
    }

    public XHL_FileManagerInterface getFileManagerInterface() {
        long ptr = NativeDevice.jgetFileManagerInterface(jObject);
        return ptr == 0 ? null : new XHL_FileManagerInterface(ptr);
    }

    public XHL_FirmwareManagementInterface getFirmwareManagementInterface() {
        long ptr = NativeDevice.jgetFirmwareManagementInterface(jObject);
        return ptr == 0 ? null : new XHL_FirmwareManagementInterface(ptr);
    }

    public XHL_NsaInterface getNsaInterface() {
        long ptr = NativeDevice.jgetNsaInterface(jObject);
        return ptr == 0 ? null : new XHL_NsaInterface(ptr);
    }

    public XHL_RemoteControlInterface getRemoteControlInterface() {
        long ptr = NativeDevice.jgetRemoteControlInterface(jObject);
        return ptr == 0 ? null : new XHL_RemoteControlInterface(ptr);
    }

    public XHL_RtcInterface getRtcInterface() {
        long ptr = NativeDevice.jgetRtcInterface(jObject);
        return ptr == 0 ? null : new XHL_RtcInterface(ptr);
    }

    public XHL_SelfTestInterface getSelfTestInterface() {
        long ptr = NativeDevice.jgetSelfTestInterface(jObject);
        return ptr == 0 ? null : new XHL_SelfTestInterface(ptr);
    }

    public XHL_SushiInterface getSushiInterface() {
        long ptr = NativeDevice.jgetSushiInterface(jObject);
        return ptr == 0 ? null : new XHL_SushiInterface(ptr);
    }

    public XHL_UsbInterface getUsbInterface() {
        long ptr = NativeDevice.jgetUsbInterface(jObject);
        return ptr == 0 ? null : new XHL_UsbInterface(ptr);
    }

    public XHL_VirtualArtNetInterface getVirtualArtNetInterface() {
        long ptr = NativeDevice.jgetVirtualArtNetInterface(jObject);
        return ptr == 0 ? null : new XHL_VirtualArtNetInterface(ptr);
    }

    public XHL_WifiInterface getWifiInterface() {
        long ptr = NativeDevice.jgetWifiInterface(jObject);
        return ptr == 0 ? null : new XHL_WifiInterface(ptr);
    }
}

package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeBootloaderInterface;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The XHL_BootloaderInterface class.
 * This class gathers the functions used to interact with a bootloader.
 */
public class XHL_BootloaderInterface extends XHL_Interface {

    /**
     * XHL_BootloaderInterface
     * @param ptr               The pointer.
     */
    public XHL_BootloaderInterface(long ptr) {
        // Registration uses jinterface, so it must come after super(ptr). Passing this lets native
        // code call onFirmwareUpdatingProgress back on this instance.
        super(ptr);
        jlistener = NativeBootloaderInterface.jaddCallBackOnProgress(jinterface, this);
    }

    /**
     * Handle of the native progress registration. destroy needs it to unregister, then sets it to
     * 0.
     */
    private long jlistener;
    /**
     * Guarded by itself; progress is dispatched over a copy, so listeners may be added or removed
     * meanwhile.
     */
    private ArrayList<CallBackOnProgress> listeners = new ArrayList<CallBackOnProgress>();

    /**
     * Called from native code on progression of a firmware update.
     * @param ptr               The pointer of the device.
     * @param step              The step.
     * @param totalStep         The total step.
     * @param message           The message.
     */
    private void onFirmwareUpdatingProgress(long ptr, int step, int totalStep, String message) {
        // Maps the native device pointer back to its Java wrapper by comparing getCppPtr values.
        // The search stops at the first match. With no devices, device stays null and listeners
        // receive null.
        XHL_Device device = null;
        for (int i = 0; i < XHL.libXHW().getDeviceCount(); i++) {
            XHL_Device candidate = XHL.libXHW().getDevice(i);
            if (candidate.getCppPtr() == ptr) {
                device = candidate;
                break;
            }
        }

        // Every listener receives the same device and values, in the order it was added.
        ArrayList<CallBackOnProgress> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<CallBackOnProgress>(listeners);
        }
        for (Iterator<CallBackOnProgress> it = snapshot.iterator(); it.hasNext();) {
            CallBackOnProgress l = it.next();
            l.onFirmwareUpdatingProgress(device, step, totalStep, message);
        }
    }

    /**
     * Adds a callback on progression of a firmware update.
     * @param l                 The callback.
     */
    public void addCallBackOnProgress(CallBackOnProgress l) {
        // Duplicates are kept, so a callback added twice is called twice per progress event.
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    /**
     * Removes the native progress callback and releases the native pointers.
     */
    public void destroy() {
        // Unregistering needs the current jinterface, so it must run before the pointers are
        // zeroed.
        NativeBootloaderInterface.jremoveCallBackOnProgress(jinterface, jlistener);
        jlistener = 0;
        jinterface = 0;
    }

    /**
     * Tells to the library to not keep its firmware informations anymore.
     * @return True if all is OK, false otherwise.
     */
    public boolean destroyFirmwaire() {
        return NativeBootloaderInterface.jdestroyFirmwaire(jinterface);
    }

    /**
     * Exits the bootloader mode and restart the application mode.
     * @return True if all is OK, false otherwise.
     */
    public boolean exitBootloaderMode() {
        // The no-argument form always forces the exit.
        return exitBootloaderMode(true);
    }

    /**
     * Exits the bootloader mode and restart the application mode. Restore device settings by synchronizing with a device.
     * @param flags             The synchronization flag.
     * @param settings          The device to synchronize with.
     * @return True if all is OK, false otherwise.
     */
    public boolean exitBootloaderModeAndSynchronizeDevice(boolean flags, XHL_Device settings) {
        // settings must not be null, because its native pointer is read here.
        return NativeBootloaderInterface.jexitBootloaderModeAndSynchronizeDevice(jinterface, flags, settings.getCppPtr());
    }

    /**
     * Gets the hardware UID.
     * @return The hardware UID.
     */
    public String getHardwareUID() {
        return NativeBootloaderInterface.jgetHardwareUID(jinterface);
    }

    /**
     * Gets the date of the firmware image of the library for the channel.
     * @param channel           The channel.
     * @return The date of the firmware image of the library for the channel.
     */
    public long getLibraryFirmareDate(XHL_FirmwareChannel channel) {
        // channel must not be null. Only its integer value crosses to native code.
        return NativeBootloaderInterface.jgetLibraryFirmareDate(jinterface, channel.getValue());
    }

    /**
     * Gets the version of the firmware image of the library for the channel.
     * @param channel           The channel.
     * @return The version of the firmware image of the library for the channel.
     */
    public int getLibraryFirmareVersion(XHL_FirmwareChannel channel) {
        return NativeBootloaderInterface.jgetLibraryFirmareVersion(jinterface, channel.getValue());
    }

    /**
     * Gets the serial number.
     * @return The serial number.
     */
    public int getSerialNumber() {
        return NativeBootloaderInterface.jgetSerialNumber(jinterface);
    }

    /**
     * Gets the firmware channel name.
     * @param channel           The channel.
     * @return The firmware channel name.
     */
    public String getUserFirmwareChanelName(XHL_FirmwareChannel channel) {
        return NativeBootloaderInterface.jgetUserFirmwareChanelName(jinterface, channel.getValue());
    }

    /**
     * Removes a callback on progression of a firmware update.
     * @param l                 The callback.
     */
    public void removeCallBackOnProgress(CallBackOnProgress l) {
        // Removes only the first occurrence, so a callback added twice must be removed twice.
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /**
     * Update the device fimware for channel.
     * @param channel           The channel.
     * @return True if all is OK, false otherwise.
     */
    public boolean updateFirmware(XHL_FirmwareChannel channel) {
        return NativeBootloaderInterface.jupdateFirmware(jinterface, channel.getValue());
    }

    /**
     * Exits the bootloader mode and restart the application mode.
     * @param force             True for forcing execution command.
     * @return True if it is successful, otherwise false.
     */
    public boolean exitBootloaderMode(boolean force) {
        return NativeBootloaderInterface.jexitBootloaderMode(jinterface, force);
    }
}

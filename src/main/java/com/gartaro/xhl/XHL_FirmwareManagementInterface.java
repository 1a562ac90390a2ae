/*
 * Wraps a native firmware-management interface, held in the inherited jinterface pointer, and
 * forwards each query or update request to a static NativeFirmwareManagementInterface call. It
 * also passes native progress events on to Java listeners. The constructor registers this object
 * with native code and keeps the returned value in jlistener, and finalize uses that value to
 * unregister. During an update, native code calls onFirmwareUpdatingProgress, which finds the
 * matching XHL_Device and notifies every listener registered at that moment.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeFirmwareManagementInterface;

import java.util.ArrayList;

public class XHL_FirmwareManagementInterface  extends XHL_Interface  {
    /**
     * Guarded by locking on the list itself: add, remove and the snapshot copy all synchronize on
     * it.
     */
    ArrayList<CallBackOnProgress> listeners = new ArrayList<CallBackOnProgress>();
    @Override
    public void finalize() {
        // Uses the value returned by jaddCallBackOnProgress in the constructor, so native code
        // stops calling back into this object.
        NativeFirmwareManagementInterface.jremoveCallBackOnProgress(jinterface, jlistener);
        jlistener = 0;
    }


    public static String BCDVersionToString(int version){
        return NativeFirmwareManagementInterface.jBCDVersionToString(version);
    }

    private long jlistener;

    // Called from native code while a firmware update is running
    private void onFirmwareUpdatingProgress(long jdevice, int step, int progress,String log){
        // Matches the native device pointer against each device known to XHL.libXHW(); if none
        // matches, dev stays null and listeners receive null.
        XHL_Device dev = null;
        for (int i= 0; i<XHL.libXHW().getDeviceCount(); i++){
            XHL_Device candidate = XHL.libXHW().getDevice(i);
            if(candidate.getCppPtr()==jdevice) {
                dev = candidate;
                break;
            }
        }


        // The list is copied under the lock and iterated outside it, so a listener may add or
        // remove listeners from inside its callback without a ConcurrentModificationException, and
        // user code never runs while the lock is held.
        ArrayList<CallBackOnProgress> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<CallBackOnProgress>(listeners);
        }
        for(CallBackOnProgress listener : snapshot) {
            listener.onFirmwareUpdatingProgress(dev, step, progress,log);
        }

    }

    public void addCallBackOnProgress(CallBackOnProgress listener){
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeCallBackOnProgress(CallBackOnProgress listener){
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public int getDeviceFirmwareVersion(){
        return  NativeFirmwareManagementInterface.jgetDeviceFirmwareVersion(jinterface);
    }

    public long getDeviceFirmwareDate(){
        return NativeFirmwareManagementInterface.jgetDeviceFirmwareDate(jinterface);
    }

    public int getLibraryFirmareVersion(XHL_FirmwareChannel channel){
        return NativeFirmwareManagementInterface.jgetLibraryFirmareVersion(jinterface,channel.getValue());
    }

    public long getLibraryFirmareDate(XHL_FirmwareChannel channel){
        return  NativeFirmwareManagementInterface.jgetLibraryFirmareDate(jinterface,channel.getValue());
    }

    public boolean isDeviceFirmwareCompatible() {
        return NativeFirmwareManagementInterface.jisDeviceFirmwareCompatible(jinterface);
    }

    public boolean canUpdatefirmware(){
        return NativeFirmwareManagementInterface.jcanUpdatefirmware(jinterface);
    }

    public boolean enterBootloaderMode(){
        return NativeFirmwareManagementInterface.jEnterBootloaderMode(jinterface);
    }

    public boolean canUpdateAllFirmwares(){
        return NativeFirmwareManagementInterface.jcanUpdateAllFirmwares(jinterface);
    }

    public XHL_Device enterBootloaderModeAndGetDevice(boolean clearNetworkList){
        // Each call wraps the returned native pointer in a new XHL_Device object.
        return new XHL_Device(NativeFirmwareManagementInterface.jEnterBootloaderModeAndGetDevice(jinterface,clearNetworkList));
    }

    public boolean updateAllFirmwares(){
        return NativeFirmwareManagementInterface.jupdateAllFirmwares(jinterface);
    }

    public boolean updateFirmware(XHL_FirmwareChannel channel){
       return NativeFirmwareManagementInterface.jupdateFirmware(jinterface,channel.getValue());
    }


    public XHL_FirmwareManagementInterface(long jinterface) {

        super(jinterface);
        // Runs after super so jinterface is already set; the stored registration value is needed
        // later by finalize.
        jlistener = NativeFirmwareManagementInterface.jaddCallBackOnProgress(jinterface, this);

    }



}

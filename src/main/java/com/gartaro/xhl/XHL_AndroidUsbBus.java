/*
 * Connects the Android USB host API to a native library for devices whose vendor ID matches
 * VENDOR_ID_GARTARO. createUsbBus builds the single instance, which registers mUsbReceiver, and
 * then stores the native handle from jcreateUsbBus. Devices are wrapped in XHL_AndroidUsbTransfert
 * objects kept in mListUsbTransfert and passed to native code with their device name and serial.
 * Permission comes either asynchronously, through a request plus a polling thread that
 * rebroadcasts the grant, or synchronously, where askPermissionToUser blocks on userPermissionLock
 * until the receiver sets the shared reply flags and notifies.
 */
package com.gartaro.xhl;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.gartaro.xhl.declaration.NativeAndroidUsbBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class XHL_AndroidUsbBus extends XHL_Object {
    /**
     * Sent by WaitForPermissionThread once a watched device has permission; the receiver then
     * attaches the device.
     */
    public static final String ACTION_USB_DEVICE_ARRIVED_WITH_PERMISSION = "com.gartaro.xhl.USB_DEVICE_ARRIVED_WITH_PERMISSION";
    /**
     * Action of the PendingIntent given to requestPermission; the system reply carries
     * EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED.
     */
    public static final String ACTION_USB_PERMISSION = "com.gartaro.xhl.USB_PERMISSION";
    /**
     * Sleep between hasPermission checks in pollForPermission; with a 20000 ms timeout that is
     * about twenty checks.
     */
    private static final long PERMISSION_POLL_INTERVAL_MILLIS = 1000;
    private static final long PERMISSION_WAIT_TIMEOUT_MILLIS = 10000;
    /**
     * Only devices with this vendor ID are attached, reported as detached or enumerated; others
     * are logged and ignored.
     */
    private static final int VENDOR_ID_GARTARO = 0x6244;

    private static final String USB_LOG_TAG = "XHL Android USB";
    private static final boolean DEBUG_USB = true;

    /**
     * Set by the first createUsbBus call and cleared by destroyInstance.
     */
    private static XHL_AndroidUsbBus sInstance;
    private UsbManager mUsbManager;

    /**
     * Native handle passed back on every native call; it stays 0 until createUsbBus assigns it
     * after the constructor has already registered the receiver.
     */
    private long jandroidUsbBus;
    /**
     * Guards userPermissionReplied and userAllowPermission; askPermissionToUser waits on it and
     * the receiver notifies it.
     */
    private Object userPermissionLock = new Object();
    /**
     * Reset by each askPermissionToUser call; the receiver sets it on every ACTION_USB_PERMISSION
     * broadcast, even one without a device.
     */
    private boolean userPermissionReplied = false;
    /**
     * Read only after userPermissionReplied is true; a reply with no device leaves the false value
     * set by askPermissionToUser.
     */
    private boolean userAllowPermission = false;

    private Context mContext;

    /**
     * Holds at most one wrapper per UsbDevice, because addLibUsbTransfert looks for an equal
     * device before adding; entries leave only through removeUsbTranfert.
     */
    private ArrayList<XHL_AndroidUsbTransfert> mListUsbTransfert;

    private PendingIntent mPermissionIntent;

    public BroadcastReceiver mUsbReceiver;

    /**
     * Watches a device that arrived without permission and turns a later grant into an
     * ACTION_USB_DEVICE_ARRIVED_WITH_PERMISSION broadcast, so the attach happens in the receiver.
     */
    private class WaitForPermissionThread extends Thread {

        private UsbDevice mDevice;
        private long mTimeoutMs;

        public WaitForPermissionThread(UsbDevice device, long timeoutMs) {
            mDevice = device;
            mTimeoutMs = timeoutMs;
        }

        @Override
        public void run() {
            if (mDevice == null) {
                Log.e("XHL", "[WaitForPermissionThread] Invalid argument. Null device");
                return;
            }

            // Elapsed time is read before each 100 ms sleep, so a 20000 ms timeout ends after
            // roughly 20100 ms; an interrupt is only printed and the loop goes on.
            long tStart = System.currentTimeMillis();
            long t = tStart;
            // first, wait to get the permission
            do {
                t = System.currentTimeMillis() - tStart;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (!mUsbManager.hasPermission(mDevice) && t < mTimeoutMs);

            // Checked again because the loop may have ended on timeout; after a timeout nothing is
            // broadcast.
            if (mUsbManager.hasPermission(mDevice)) {
                // here we have the permission, send Intent to open device
                Log.d("XHL", "[WaitForPermissionThread] User gave the permission to " + mDevice);
                Intent i = new Intent();
                i.setAction(ACTION_USB_DEVICE_ARRIVED_WITH_PERMISSION);
                // The package restriction keeps this broadcast inside the app, where the receiver
                // registered below picks it up.
                i.setPackage(mContext.getPackageName());
                i.putExtra(UsbManager.EXTRA_DEVICE, mDevice);
                mContext.sendBroadcast(i);
            }
        }
    }

    @SuppressLint("WrongConstant")
    private XHL_AndroidUsbBus(Context context, UsbManager usbManager) {
        mUsbManager = usbManager;
        mContext = context;
        mListUsbTransfert = new ArrayList<XHL_AndroidUsbTransfert>();

        mUsbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("XHL", "onReceive");
                String action = intent.getAction();
                if (ACTION_USB_PERMISSION.equals(action)) {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    Log.d("XHL", "ACTION_USB_PERMISSION  ");

                    // The flags are written and the notify is issued under the same lock that
                    // askPermissionToUser waits on.
                    synchronized (userPermissionLock) {

                        if (device != null) {
                            Log.d("XHL", "ACTION_USB_PERMISSION  " + device.toString());
                            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                                Log.d("XHL", "permission OK " + device);

                                userAllowPermission = true;

                            } else {
                                Log.d("XHL", "permission denied by user for device " + device);

                                userAllowPermission = false;
                            }
                        } else {
                            Log.d("XHL", "cannot find device we ask for permission");
                        }

                        // Set whatever the device or grant, so that a waiting caller wakes up
                        // instead of running into its timeout.
                        userPermissionReplied = true;

                        Log.d("XHL", "userPermissionLock Notify!" + device);
                        // Wakes one waiter; askPermissionToUser is the only code here that waits
                        // on this lock.
                        userPermissionLock.notify();
                    }
                } else if (ACTION_USB_DEVICE_ARRIVED_WITH_PERMISSION.equals(action)) {

                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (null != device && device.getVendorId() == VENDOR_ID_GARTARO) {
                        Log.d("XHL", "Device arrived with permission " + device);

                        // The device is attached only if it still has permission when the
                        // broadcast is delivered.
                        if (mUsbManager.hasPermission(device)) {
                            attachDevice(device);
                        } else {
                            Log.d("XHL", "Error: Intent ACTION_USB_DEVICE_ARRIVED_WITH_PERMISSION fired, but device does not have permissions ... !");
                        }
                    } else {
                        Log.i("XHL", "Non-Contoso device arrived with permission: " + device +" - ignoring");
                    }
                } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    UsbDevice deviceToHandle = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (null != deviceToHandle && deviceToHandle.getVendorId() == VENDOR_ID_GARTARO) {
                        // device arrived
                        Log.d("XHL", "New device connected : " + deviceToHandle.toString());

                        // The watcher is started before the request so the grant is noticed; the
                        // device is attached later through the ARRIVED broadcast, not through the
                        // ACTION_USB_PERMISSION branch, which only sets flags.
                        if (false == mUsbManager.hasPermission(deviceToHandle)) {
                            Log.d("XHL", "Device arrived but no permission to use it");

                            new WaitForPermissionThread(deviceToHandle, 20000).start();

                            // ask for permission; the waiting thread reports the device once it is granted
                            mUsbManager.requestPermission(deviceToHandle, mPermissionIntent);

                        } else {
                            attachDevice(deviceToHandle);
                        }
                    } else {
                        Log.i("XHL", "Non-Contoso device connected : " + deviceToHandle +" - ignoring");
                    }
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {

                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (null != device && device.getVendorId() == VENDOR_ID_GARTARO) {
                        Log.d("XHL", "Device disconnected");

                        XHL_AndroidUsbTransfert usbTransfert = getUsbTransfert(device);

                        // Native code identifies the device by the same device name that was
                        // passed when it arrived.
                        NativeAndroidUsbBus.jandroidUsbTransfertLeft(jandroidUsbBus, device.getDeviceName());
                    } else {
                        Log.i("XHL", "Non-Contoso device disconnected : " + device +" - ignoring");
                    }
                } else {
                    Log.d("XHL","Uncaught action: " + action.toString());
                }
            }
        };

        // The permission PendingIntent must stay mutable so the system can add the device and grant
        // extras; from API 31 this is stated explicitly, older releases get no flags.
        int intentPermissionMode = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intentPermissionMode = PendingIntent.FLAG_MUTABLE;
        }

        Intent permissionIntent = new Intent(ACTION_USB_PERMISSION);
        permissionIntent.setPackage(context.getPackageName());
        // Request code 0 with the same intent means every permission request reuses this one
        // PendingIntent.
        mPermissionIntent = PendingIntent.getBroadcast(context, 0, permissionIntent, intentPermissionMode);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(ACTION_USB_DEVICE_ARRIVED_WITH_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.EXTRA_DEVICE);
        filter.addAction(UsbManager.EXTRA_PERMISSION_GRANTED);

        // API 33 and later take RECEIVER_NOT_EXPORTED, API 26 to 32 use the overload with a flags
        // argument set to 0, and older releases use the two-argument form.
        int workingSDK = Build.VERSION.SDK_INT;

        if (workingSDK >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else if (workingSDK >= Build.VERSION_CODES.O) {
            mContext.registerReceiver(mUsbReceiver, filter, 0);
        } else {
            mContext.registerReceiver(mUsbReceiver, filter);
        }
    }


    /**
     * Returns the existing wrapper for an equal device, or creates, stores and returns a new one.
     */
    private XHL_AndroidUsbTransfert addLibUsbTransfert(UsbDevice device) {
        XHL_AndroidUsbTransfert usbTransfert = getUsbTransfert(device);
        if (null != usbTransfert) {
            return usbTransfert;
        }

        usbTransfert = new XHL_AndroidUsbTransfert(this, device);
        mListUsbTransfert.add(usbTransfert);
        return usbTransfert;
    }

    /**
     * Wraps the device if needed and reports it to native code; a null serial becomes "" so native
     * code always receives a string, the same rule used in fillUsbTransfert and
     * getUsbTransfertWith.
     */
    private boolean attachDevice(UsbDevice device) {
        // device arrived
        String serial = getSerial(device);

        if(null == serial) {
            Log.w("XHL", "Null serial number for device " + device);
            serial = "";
        }

        XHL_AndroidUsbTransfert usbTransfert = addLibUsbTransfert(device);
        if (null == usbTransfert) {
            Log.e("XHL", "Failed to create USB transfer for device " + device);
            return false;
        }

        Log.d("XHL", "Device arrived, send to XHL");
        NativeAndroidUsbBus.jandroidUsbTransfertArrive(jandroidUsbBus, usbTransfert, device.getDeviceName(), serial);
        return true;
    }

    /**
     * Not synchronized; only the first call's context and manager are used, and later calls return
     * the same instance.
     */
    public static XHL_AndroidUsbBus createUsbBus(Context context, UsbManager usbManager) {
        debugUSB("createUsbBus()");

        if (sInstance == null) {
            sInstance = new XHL_AndroidUsbBus(context, usbManager);
            sInstance.jandroidUsbBus = NativeAndroidUsbBus.jcreateUsbBus(sInstance);
        }
        return sInstance;
    }

    static void debugUSB(String message) {
        if (DEBUG_USB) {
            Log.d(USB_LOG_TAG, "===== " + message);
        }
    }

    /**
     * Unregisters the receiver and clears the native instance; after this, getInstance throws
     * until createUsbBus runs again.
     */
    public static void destroyInstance() {
        debugUSB("destroyInstance()");

        if (sInstance != null) {
            sInstance.clear();
            sInstance = null;
        }
    }

    public static XHL_AndroidUsbBus getInstance() {
        debugUSB("getInstance()");

        if (null == sInstance) {
            throw new NullPointerException("You MUST call createUsbBus() first !");
        }

        return sInstance;
    }

    private String getSerial(UsbDevice device) {
        return device.getSerialNumber();
    }

    /**
     * Linear scan comparing with UsbDevice.equals; returns null when no wrapper matches.
     */
    private XHL_AndroidUsbTransfert getUsbTransfert(UsbDevice device) {
        for (Iterator<XHL_AndroidUsbTransfert> itTransfert = mListUsbTransfert.iterator(); itTransfert.hasNext(); ) {
            XHL_AndroidUsbTransfert nextUsbTransfert = itTransfert.next();
            UsbDevice nextUsbDevice = nextUsbTransfert.getUsbDevice();
            if (nextUsbDevice.equals(device)) {
                return nextUsbTransfert;
            }
        }
        return null;
    }

    /**
     * Finds a connected device by vendor ID, product ID and serial, where a device reporting a
     * null serial matches "". If the device has no wrapper yet, one is created and the caller is
     * blocked for up to 20000 ms while permission is polled, and that wrapper is returned after
     * the wait.
     */
    private XHL_AndroidUsbTransfert getUsbTransfertWith(int vendorID, int productID, String serial) {
        HashMap<String, UsbDevice> usbDeviceHashMap = mUsbManager.getDeviceList();

        Iterator<Map.Entry<String, UsbDevice>> it = usbDeviceHashMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, UsbDevice> pair = (Map.Entry<String, UsbDevice>) it.next();

            UsbDevice device = (UsbDevice) pair.getValue();

            if (device.getVendorId() == vendorID && device.getProductId() == productID) {
                String thisSerial = getSerial((UsbDevice) device);

                if (null == thisSerial) {
                    thisSerial = "";
                }

                // compareTo returning 0 means an exact string match; serial must not be null, or
                // this call throws.
                if (thisSerial.compareTo(serial) == 0) {
                    XHL_AndroidUsbTransfert usbTransfert = getUsbTransfert(device);
                    if (null != usbTransfert) {
                        return usbTransfert;
                    } else {
                        usbTransfert = addLibUsbTransfert(device);

                        Log.d("XHL", "Waiting for permission to use device: " + device.toString());
                        pollForPermission(device, 20000);
                        return usbTransfert;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns true at once if permission is already held, otherwise rechecks every
     * PERMISSION_POLL_INTERVAL_MILLIS and returns false once elapsedRealtime reaches the deadline;
     * that clock is monotonic, so wall-clock changes do not shift the timeout.
     */
    private boolean pollForPermission(UsbDevice device, long timeoutMs) {
        long deadline = SystemClock.elapsedRealtime() + timeoutMs;
        while (!mUsbManager.hasPermission(device)) {
            if (SystemClock.elapsedRealtime() >= deadline)
                return false;

            try {
                Thread.sleep(PERMISSION_POLL_INTERVAL_MILLIS);
            } catch (Throwable ignored) {
            }
        }

        return true;
    }


    /**
     * Blocks the calling thread for up to 20000 ms for the user's answer. The receiver runs on the
     * main thread because it was registered without a handler, so a call from the main thread
     * cannot see the reply before the wait times out.
     */
    public boolean askPermissionToUser(UsbDevice device) {

        synchronized (userPermissionLock) {
            userPermissionReplied = false;
            userAllowPermission = false;
            mUsbManager.requestPermission(device, mPermissionIntent);

            Log.d("XHL", "wait for permission of device " + device.toString());

            try {
                if (!userPermissionReplied) {
                    // wait releases the lock so the receiver can enter, and returns on notify or
                    // after 20 s; there is only one wait, and an interrupt is swallowed.
                    userPermissionLock.wait(20000);
                }
            } catch (InterruptedException ex) {

            }

            if (userPermissionReplied) {
                Log.d("XHL", "userPermissionReplied set");
                return userAllowPermission;
            }

            Log.d("XHL", "wait for permission abort " + device.toString());

            // Reached only when no reply arrived; the caller gets false along with the timeout
            // error code.
            XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_TimeOut);
        }
        return false;
    }


    public void clear() {
        mContext.unregisterReceiver(mUsbReceiver);
        NativeAndroidUsbBus.jclearUsbBusInstance();
    }

    /**
     * Walks the connected devices with the matching vendor ID and asks for permission
     * synchronously for each one that lacks it, then registers the permitted ones with
     * jaddAndroidUsbTransfert. Each request can block for 20 s, so three devices without
     * permission can take up to 60 s. Returns false only when there is no UsbManager.
     */
    public boolean fillUsbTransfert() {
        // fill in list
        if (mUsbManager == null) {
            return false;
        }
        HashMap<String, UsbDevice> usbDeviceHashMap = mUsbManager.getDeviceList();

        Iterator<Map.Entry<String, UsbDevice>> it = usbDeviceHashMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, UsbDevice> pair = (Map.Entry<String, UsbDevice>) it.next();

            UsbDevice device = (UsbDevice) pair.getValue();

            if (device.getVendorId() != VENDOR_ID_GARTARO) {
                continue; // skip devices of other vendors
            }

            if (false == mUsbManager.hasPermission(device)) {

                Log.d("XHL", "fillUsbTransfert() for a device without permission. Ask permissions to user for device : " + device.toString());

                if (!askPermissionToUser(device)) {
                    Log.d("XHL", "fillUsbTransfert() User didn't gave permissions. Do not add device " + device.toString());
                    continue;
                }
            }

            String serial = getSerial(device);
            if (null == serial) {
                serial = "";
            }

            XHL_AndroidUsbTransfert usbTransfert = addLibUsbTransfert(device);
            if (usbTransfert != null) {
                Log.d("XHL", "registering device" + device.toString());
                NativeAndroidUsbBus.jaddAndroidUsbTransfert(jandroidUsbBus, usbTransfert, device.getDeviceName(), serial);
            } else {
                Log.d("XHL", "failed to addLibUsbTransfer" + device.toString());
            }
        }

        return true;
    }

    /**
     * Returns null after setting PermissionDenied when there is no permission, or UnknownError
     * when openDevice fails; on success the caller owns the connection.
     */
    public UsbDeviceConnection openDevice(UsbDevice device) {

        if (false == mUsbManager.hasPermission(device)) {
            XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_System_PermissionDenied);
            return null;
        }

        UsbDeviceConnection ret = mUsbManager.openDevice(device);
        if (null == ret) {
            XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_UnknownError);
        }
        return ret;
    }

    /**
     * Removal uses equals and is the only way an entry leaves mListUsbTransfert.
     */
    public void removeUsbTranfert(XHL_AndroidUsbTransfert usbTransfert) {
        mListUsbTransfert.remove(usbTransfert);
    }

    /**
     * Native handle, or 0 before createUsbBus has assigned it.
     */
    public long getCppPtr() {
        return jandroidUsbBus;
    }
}

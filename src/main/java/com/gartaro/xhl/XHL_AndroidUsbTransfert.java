/*
 * Wraps one Android USB device for a native layer: open() gets a connection from the parent bus,
 * indexes interface 0's endpoints by address and, on API 26 or later, starts a thread that
 * collects finished asynchronous requests. Control, synchronous bulk and asynchronous bulk
 * transfers all go through the shared volatile connection, and errors are reported through
 * XHL_SetError with a -1 or false result. Each queued asynchronous request is kept per endpoint
 * address in a lock-guarded table until the callback thread removes it and passes the result to
 * native code with the handle set by setCppObject. close() cancels, waits, drops the connection
 * and then joins the thread, in that order.
 */
package com.gartaro.xhl;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.util.Log;

import com.gartaro.xhl.declaration.NativeAndroidUsbTransfert;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class XHL_AndroidUsbTransfert extends XHL_Object {
    private XHL_AndroidUsbBus mParent = null;
    private UsbDevice mUsbDevice;
    private UsbInterface mInterface;
    /**
     * Volatile because the callback thread polls it as its loop condition while close() sets it to
     * null from another thread.
     */
    private volatile UsbDeviceConnection mConnection;

    public boolean isOpen() {
        return mConnection != null ;
    }

    /**
     * Unregisters this object from the parent bus; the connection is not closed here.
     */
    void destroyed()
    {
        mParent.removeUsbTranfert(this);
    }

    /*=============================================================================================
     *=============================================================================================
     * ENUMERATION
     *=============================================================================================
     *============================================================================================*/
    public String getPath() {
        return mUsbDevice.getDeviceName();
    }
    int getPid()
    {
        return mUsbDevice.getProductId();
    }

    public String getProductName()
    {
        return mUsbDevice.getProductName();
    }

    int getVid()
    {
        return mUsbDevice.getVendorId();
    }

    /*=============================================================================================
     *=============================================================================================
     * END ENUMERATION
     *=============================================================================================
     *============================================================================================*/

    /*=============================================================================================
     *=============================================================================================
     * OPEN/CLOSE
     *=============================================================================================
     *============================================================================================*/
    public boolean open()
    {
        // A null connection from the bus makes open() fail without an error code being set here.
        mConnection = mParent.openDevice(mUsbDevice);
        if(mConnection == null)
        {
            return  false;
        }
        // Only the first interface is used, so endpoints on other interfaces can never be
        // addressed by the transfer methods.
        mInterface = mUsbDevice.getInterface(0);
        if(mInterface == null)
        {
            XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_InternalError);
            return false;
        }
        // Keys are full endpoint addresses including the direction bit, e.g. 0x81 for IN endpoint
        // 1 and 0x01 for OUT endpoint 1, which is the same key callers pass as endpoint.
        for (int i = 0; i < mInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = mInterface.getEndpoint(i);
            mEndPointByAddress.put(ep.getAddress(), ep);
        }
        if(isAsyncBulkTransferSupported())
        {
            mCallbackThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    do
                    {
                        if(mConnection != null) {
                            try {
                                // Waits at most 500 ms, so the loop rechecks mConnection at least
                                // that often and can end after close() nulls it.
                                UsbRequest req = mConnection.requestWait(500);
                                if(req != null && req.getEndpoint() != null)
                                {
                                    int addr = req.getEndpoint().getAddress();
                                    // Removing the entry is what lets close() see the pending
                                    // count drop to zero and lets a new transfer be queued on this
                                    // endpoint.
                                    synchronized (mAsyncRequestsLock)
                                    {
                                        mAsyncRequests.remove(addr);
                                    }
                                     XHL_ClientData clientUsbRequest = (XHL_ClientData) req.getClientData();
                                    if(clientUsbRequest != null)
                                    {
                                        // A request whose client data holds an empty byte array is
                                        // reported as canceled with zero bytes.
                                        if(clientUsbRequest.getData().length == 0)
                                        {
                                            NativeAndroidUsbTransfert.jemitOnAsynchronousTransferFinished(mXhlAndroidUsbTransferObj,addr,XHL.XHL_ErrorCode.XHL_Error_XHL_UsbTransferCanceled.getValue(),0,clientUsbRequest.getData(),clientUsbRequest.getCppData());
                                        }
                                        else
                                        {
                                            // The buffer position is reported as the number of
                                            // bytes transferred.
                                            NativeAndroidUsbTransfert.jemitOnAsynchronousTransferFinished(mXhlAndroidUsbTransferObj,addr,XHL.XHL_ErrorCode.XHL_Error_NoError.getValue(),clientUsbRequest.getBuffer().position(),clientUsbRequest.getData(),clientUsbRequest.getCppData());
                                        }
                                    }
                                    else {
                                        // Requests with no client data are reported as canceled
                                        // with an empty array and a zero native pointer.
                                        NativeAndroidUsbTransfert.jemitOnAsynchronousTransferFinished(mXhlAndroidUsbTransferObj,addr,XHL.XHL_ErrorCode.XHL_Error_XHL_UsbTransferCanceled.getValue(),0,new byte[0],0);
                                    }
                                    // Closing releases the request after its result has been
                                    // passed on.
                                    req.close();
                                }

                            }catch (Exception e)
                            {
                                Log.e("exception",""+e.getMessage());
                            }

                        }
                    }while (mConnection != null);
                }
            });
            mCallbackThread.start();
        }
        return  true;
    }

    public void close()
    {
        java.util.ArrayList<java.lang.Integer> asyncEndPoints = new java.util.ArrayList<java.lang.Integer>();
        // The keys are copied under the lock so cancelAsyncTransfer, which takes the same lock, is
        // not called while iterating the table.
        synchronized (mAsyncRequestsLock) {
            for (int lEndpoint : mAsyncRequests.keySet())
                asyncEndPoints.add(lEndpoint);
        }

        // Abort all asynchronous transfers
        for (int lEndpoint : asyncEndPoints)
            cancelAsyncTransfer(lEndpoint);

        // The callback thread, not cancel, empties the table, so this polls every 10 ms for up to
        // 10 seconds; an interrupt ends the wait early.
        long tickCurrent = System.currentTimeMillis();

        /* Wait up to 10 seconds for all requests to be canceled. */
        while ((getSynchronizedAsyncRequestSize() > 0) && ((System.currentTimeMillis() - tickCurrent) < 10000)) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        if (mEndPointByAddress != null)
            mEndPointByAddress.clear();

        // The connection is cleared before it is closed so the callback loop sees null and exits,
        // then the join gives it up to 20 seconds to finish.
        UsbDeviceConnection theConnection = mConnection;
        mConnection = null;

        if (theConnection != null) {
            theConnection.close();
            try {
                if(mCallbackThread != null)
                        mCallbackThread.join(20000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /*=============================================================================================
     *=============================================================================================
     * END OPEN/CLOSE
     *=============================================================================================
     *============================================================================================*/


    /*=============================================================================================
     *=============================================================================================
     * TRANSFERT
     *=============================================================================================
     *============================================================================================*/
    private final int CRT_Read = 0xC0;
    /**
     * Standard USB request types: 0xC0 is a device-to-host vendor request to the device, 0x40 the
     * host-to-device one.
     */
    private final int CRT_Write = 0x40;

    /**
     * Returns the byte count from the connection, or -1 with an error set when there is no
     * connection, the transfer fails or it throws.
     */
    public  int controlTransfer(int request_type, int request, int value, int index,byte[] data, int size,int timeout)
    {
        int dwError = -1;
        try {
            if(mConnection != null)
            {
                int nReceived = mConnection.controlTransfer(request_type,request,value,index,data,size,timeout /*milliseconds*/);

                if (nReceived >=0)
                    dwError = nReceived;
                else
                    XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_InternalUsbErrorPipe);
            }
            else
                XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_InternalError);

        } catch (IllegalArgumentException lEx) {
            // An IllegalArgumentException from the connection is reported as a disconnected
            // device.
            XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_DeviceDisconnected);
        } catch (Exception lEx) {
            XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_UnknownError);
        }
        return dwError;
    }

    /**
     * Returns the byte count or a negative value, with the error code set whenever the result is
     * negative.
     */
    public  int syncBulkTransfer(int endpoint, byte[] data, int offset,int timeout)
    {
        int dwError = -1;
        try {
            if(mConnection != null)
            {
                UsbEndpoint lEndPoint = mEndPointByAddress.get(endpoint);
                if(lEndPoint != null) {
                    // The offset argument is passed as the length parameter of bulkTransfer, so it
                    // is the number of bytes taken from the start of data.
                    int nReceived = mConnection.bulkTransfer(lEndPoint, data, offset, timeout /*milliseconds*/);

                    if (nReceived < 0)
                        XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_InternalUsbErrorPipe);
                    // A negative platform result is returned as it is, not mapped to -1.
                    dwError = nReceived;
                }
                else
                    XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_InternalUsbError);
            }
            else
                XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_InternalError);

        } catch (IllegalArgumentException lEx) {
            XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_DeviceDisconnected);
        } catch (Exception lEx) {
            XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_UnknownError);
        }
        return dwError;
    }

    /**
     * Queues one asynchronous bulk transfer of the first data_size bytes of data; the result
     * arrives later through the callback thread with cppData passed back unchanged.
     */
    public  boolean asyncBulkTransfer(int endpoint, byte[] data, int data_size, int timeout, long cppData)
    {
        boolean result = false;
        SafeUsbRequest request = new SafeUsbRequest();
        UsbEndpoint ep = mEndPointByAddress.get(endpoint);
        // An unknown endpoint address gives false with an internal USB error set at the end.
        result = ep != null;
        if(ep != null) {
            if(!request.initialize(this.mConnection,ep))
            {
                XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_InternalUsbError);
                return false;
            }
            synchronized (mAsyncRequestsLock) {
                // The buffer wraps the caller's array, so data must not be reused until the
                // completion callback for this request.
                ByteBuffer buffer = ByteBuffer.wrap(data,0,data_size);
                request.setClientData(new XHL_ClientData(buffer,data,cppData));
                if(request.queue(buffer,data_size))
                {
                    // Stored under the endpoint address so hasPendingAsyncTransfer,
                    // cancelAsyncTransfer and close can find it, and the callback thread can
                    // remove it.
                    mAsyncRequests.put(endpoint,request);
                }
                else
                {
                    // A request that could not be queued is closed here, since the callback thread
                    // will never see it.
                    request.close();
                    XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_InternalUsbError);
                    return false;
                }
            }
        }
        if(!result)
            XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_InternalUsbError);
        return result;
    }

    private Map<Integer, UsbEndpoint> mEndPointByAddress = new Hashtable<Integer, UsbEndpoint>();


    /**
     * True while a request queued on this endpoint address has not yet been collected by the
     * callback thread.
     */
    public boolean hasPendingAsyncTransfer(int ep) {
        boolean found = false;
        synchronized (mAsyncRequestsLock) {
            found = (mAsyncRequests.get(ep) != null);
        }
        return found;
    }


    /**
     * A successful cancel leaves the entry in the table; it is removed only when the callback
     * thread receives the canceled request.
     */
    public boolean cancelAsyncTransfer(int endPoint) {
        synchronized (mAsyncRequestsLock) {
            SafeUsbRequest req = mAsyncRequests.get(endPoint);
            // Nothing pending on this endpoint counts as success
            if(req == null || req.cancel())
            {
                return true;
            }
            XHL_SetError(XHL.XHL_ErrorCode.XHL_Error_XHL_InternalUsbError);
        }
        return false;
    }


    /**
     * Asynchronous transfers need API level 26 or later, which the timed requestWait used by the
     * callback thread requires.
     */
    public static boolean asyncBulkTransferIsSupported() {
        if (Build.VERSION.SDK_INT >= 26)
            return true;
        else
            return false;
    }

    private Thread mCallbackThread = null;
    /**
     * Guards compound access to mAsyncRequests between the caller threads and the callback thread.
     */
    private final Object mAsyncRequestsLock = new Object();
    private Hashtable<Integer, SafeUsbRequest> mAsyncRequests = new Hashtable<Integer, SafeUsbRequest>();

    private int getSynchronizedAsyncRequestSize() {
        synchronized (mAsyncRequestsLock) {
            return mAsyncRequests.size();
        }
    }


    /**
     * Bit 0x80 of the endpoint address marks IN, e.g. 0x82 counts for in and 0x02 for out; passing
     * false for both always gives false.
     */
    public  boolean hasPendingAsyncTransfer(boolean in, boolean out) {
        if (getSynchronizedAsyncRequestSize() == 0)
            return false;
        else if (in && out) {
            // With both directions asked for, any pending request matches, so the table is not
            // scanned.
            return true;
        } else {
            boolean found = false;
            synchronized (mAsyncRequestsLock) {
                for (Map.Entry<Integer, SafeUsbRequest> lAsyncRequest:  mAsyncRequests.entrySet()) {
                    if (in && (lAsyncRequest.getKey() & 0x80) == 0x80)
                        found = true;

                    if (out && (lAsyncRequest.getKey() & 0x80) == 0x00)
                        found = true;

                    if (found)
                        break;
                }
                return found;
            }
        }
    }


    public boolean isAsyncBulkTransferSupported() {
        return asyncBulkTransferIsSupported();
    }



    /**
     * Only stores the bus and device; open() must be called before any transfer.
     */
    XHL_AndroidUsbTransfert(XHL_AndroidUsbBus parent,UsbDevice device)
    {
        mParent = parent;
        mUsbDevice = device;
    }


    /**
     * Native handle passed back in every completion callback; it stays 0 until setCppObject is
     * called.
     */
    private long mXhlAndroidUsbTransferObj = 0;

    public void setCppObject(long mObject)
    {
        mXhlAndroidUsbTransferObj = mObject;
    }

    public UsbDevice getUsbDevice() {
        return mUsbDevice;
    }
}

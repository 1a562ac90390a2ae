package com.gartaro.xhl;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;

/**
 * A UsbRequest that can be queued, cancelled or closed in any state. A request that is not open
 * (never initialized, initialized on a closed connection, or already closed) refuses to queue or
 * cancel and ignores close, instead of reaching the native request.
 */
public class SafeUsbRequest extends UsbRequest {
    private final Object mLock = new Object();
    private boolean mOpen = false;

    /**
     * Returns false, without throwing, when the connection is null.
     */
    @Override
    public boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        synchronized (mLock) {
            mOpen = connection != null && super.initialize(connection, endpoint);
            return mOpen;
        }
    }

    @Override
    public boolean queue(ByteBuffer buffer, int length) {
        synchronized (mLock) {
            return mOpen && super.queue(buffer, length);
        }
    }

    @Override
    public boolean cancel() {
        synchronized (mLock) {
            return mOpen && super.cancel();
        }
    }

    @Override
    public void close() {
        synchronized (mLock) {
            if (mOpen) {
                mOpen = false;
                super.close();
            }
        }
    }
}

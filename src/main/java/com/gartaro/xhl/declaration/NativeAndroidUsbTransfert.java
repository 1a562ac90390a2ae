package com.gartaro.xhl.declaration;

/**
 * JNI entry point for one Android USB transfer. cppPtr is the native object given to the Java side
 * through setCppObject.
 */
public class NativeAndroidUsbTransfert {
	/**
	 * Reports a finished asynchronous bulk transfer: the endpoint address, the error code, the
	 * count of bytes transferred, the data and the native data queued with the transfer.
	 */
	public static final native void jemitOnAsynchronousTransferFinished(long cppPtr, int endpoint, int errorCode, int transferred, byte[] data, long cppData);
}

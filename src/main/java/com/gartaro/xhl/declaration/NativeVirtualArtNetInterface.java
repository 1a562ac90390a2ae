package com.gartaro.xhl.declaration;

/**
 * JNI entry points for a virtual Art-Net node. objectCpp is the native interface handle.
 */
public class NativeVirtualArtNetInterface {

	/// *****************************************************************************************
	/// Allow to be notified of new ports. Link your java object with the callback on the swig
	/// object. This will be available in the onNewPort function
	/// *****************************************************************************************
	public final static native long jaddNewPortListener(long objectCpp, Object listener);

	/// *****************************************************************************************
	/// Add a new port to this virtual Artnet
	/// *****************************************************************************************
	public final static native int jaddNewPort(long objectCpp, int portType, boolean hasInput, int defaultInputAddress, boolean hasOutput, int defaultOutputAddress);

	/// *****************************************************************************************
	/// Check if new ports are created automatically
	/// *****************************************************************************************
	public final static native boolean jgetAutomaticPortCreation(long objectCpp);

	/// *****************************************************************************************
	/// Check if the virtual Node is always replying to pool
	/// *****************************************************************************************
	public final static native boolean jisReplyingToPool(long objectCpp);

	/**
	 * Takes the handle returned by jaddNewPortListener.
	 */
	public final static native void jremoveNewPortListener(long objectCpp, long listener);

	/// *****************************************************************************************
	/// Remove a port over this virtual Artnet
	/// *****************************************************************************************
	public final static native void jremovePort(long objectCpp, int artnetPortIndex);

	public final static native void jsetArtNetProtocol(long objectCpp, int protocol);

	public final static native void jsetAutomaticPortCreation(long objectCpp, boolean autoCreate);

	public final static native void jsetEstaName(long objectCpp, String estaName);

	public final static native void jsetOemCode(long objectCpp, int oemCode);

	/// *****************************************************************************************
	/// Set the port details by port identifier
	/// *****************************************************************************************
	public final static native void jsetPortAddress(long objectCpp, int portIdentifier, int portType, boolean mergeInput, int inputAddress, boolean mergeOutput, int outputAddress);

	public final static native void jsetReplyToPool(long objectCpp, boolean replyToPool);

	public final static native void jsetStyle(long objectCpp, int styleCode);

}

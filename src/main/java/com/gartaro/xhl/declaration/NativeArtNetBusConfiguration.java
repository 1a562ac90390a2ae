package com.gartaro.xhl.declaration;

/**
 * Access to configuration of ArtNet bus and especialy allow to create your own Node or Controller.
 * 
 *
 */
public class NativeArtNetBusConfiguration  {


/// -----------------------------------------------------
// Adress configuration
/// -----------------------------------------------------
		
	/// Function for adding/editing controller. Usefull for discovery process
	public final static native long jaddController(long objectCpp, long network_interface, String ipV4Address, String ipV4Mask, int udpPort, int subnet, boolean replyToArtPoll);

	/**
	 * Same role as jaddController but applied to every network adapter. No handle is returned.
	 */
	public final static native void jaddControllerForAllNetworkAdapter(long objectCpp, String ipV4Address, String ipV4Mask);

	/// -----------------------------------------------------
	// Virtual device Processing
	/// -----------------------------------------------------
	
	/// If you want all virtual node contigured can also send frame to broadcast IP
	public final static native void jaddVirtualBordcastNodeForAllNetworkAdapter(long objectCpp);

	/**
	 * Returns a handle for the broadcast node added on the given network interface.
	 */
	public final static native long jaddVirtualBrodcastNode(long objectCpp, long network_interface);

	/// Allow to add it's own virtual object/ associate with the correct network interface
	public final static native long jaddVirtualDevice(long objectCpp, long ipv4, long iface);
	
	/**
	 * This value pairs with jsetEnumerationDelayTime, whose argument is in seconds.
	 */
	public final static native int jgetEnumerationDelayTime(long objectCpp);
	
	/// return the virtual object at the given index.
	public final static native long jgetVirtualDevice(long objectCpp, int index);

	/**
	 * Valid indexes for jgetVirtualDevice and jremoveVirtualDevice1 run from 0 to this count minus
	 * one.
	 */
	public final static native int jgetVirtualDeviceCount(long objectCpp);

	/**
	 * Removes every virtual device at once, unlike the two single-device removals that follow.
	 */
	public final static native void jremoveAllVirtualDevice(long objectCpp);

	/// Allow to remove it's own virtual object/ dissociate with the correct network interface
	public final static native void jremoveVirtualDevice1(long objectCpp, int index);

	/**
	 * Removes a device by its IPv4 value rather than by index.
	 */
	public final static native void jremoveVirtualDevice2(long objectCpp, long ipv4);

	
	/**
	 * The delay is given in whole seconds.
	 */
	public final static native void jsetEnumerationDelayTime(long objectCpp, int timeInSeconde);

}

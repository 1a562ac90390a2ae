package com.gartaro.xhl.declaration;

/**
 * JNI entry points for a device. Each interface getter returns a native handle for that part of
 * the device, and state listeners are removed with the handle from jaddDeviceStateChangeListener.
 */
public class NativeDevice {
	
	/// -----------------------------------------------------
	// Notification about device change
	/// -----------------------------------------------------
	/// Allow to capture state changes of the device. Link your java object with the callback
	/// on the swig object.
	public final static native long jaddDeviceStateChangeListener(long objectCpp, Object listenerObject);

	/**
	 * Can be checked before calling jrestart.
	 */
	public final static native boolean jcanRestart(long objectCpp);
	
	/// Close communication wit the device
	public final static native void jclose(long objectCpp, int jdeviceInterface);
	
	
	/// -----------------------------------------------------
	// Domain interface retrieving
	/// -----------------------------------------------------
	
	// return an object handling ARTNET communication
	public final static native long jgetArtNetInterface(long objectCpp);

	// return an object handling bootloader operations
	public final static native long jgetBootloaderInterface(long objectCpp);

	/// return an object handling custom settings within device
	public final static native long jgetDasSettingsInterface(long objectCpp);

	/// Get the current name of the device
	public final static native String jgetDeviceName(long objectCpp);

	/// Get the device state
	public final static native int jgetDeviceState(long objectCpp);

	// return an object handling computed StandAlone operation of the device.
	public final static native long jgetDmxComputedStandAloneInterface(long objectCpp);

	// return an object for DMX IO settings.
	public final static native long jgetDmxIoInterface(long objectCpp);

	// return an object handling Sampled StandAlone operation of the device.
	public final static native long jgetDmxSampledStandAloneInterface(long objectCpp);

	// return an object handling Dongle
	public final static native long jgetDongleInterface(long objectCpp);
	
	// return an object handling Ethernet communication
	public final static native long jgetEthernetInterface(long objectCpp);

	// return an object allowing access to the file system of the device
	public final static native long jgetFileManagerInterface(long objectCpp);

	// return an object handling firmware management
	public final static native long jgetFirmwareManagementInterface(long objectCpp);

	// return an object handling the given interface type
	public final static native long jgetInterface(long objectCpp, int interfaceType);

	// return an object handling NSA operation of the device.
	public final static native long jgetNsaInterface(long objectCpp);
	
	// return an object handling remote control
	public final static native long jgetRemoteControlInterface(long objectCpp);

	// return an object handling RTC get/set
	public final static native long jgetRtcInterface(long objectCpp);

	// return an object handling self test/diagnostique
	public final static native long jgetSelfTestInterface(long objectCpp);
	// return an object handling Sushi Protocol
	public final static native long jgetSushiInterface(long objectCpp);
	
	/// -----------------------------------------------------
	// UID retriving
	/// -----------------------------------------------------
	/// get the device type identifier
	public final static native int jgetDeviceTypeId(long objectCpp);
	
	/**
	 * Text form of the id from jgetDeviceTypeId.
	 */
	public final static native String jgetDeviceTypeName(long objectCpp);
	
	/// Get the UID of the device
	public final static native String jgetUID(long objectCpp);

	// return an object handling Usb communication
	public final static native long jgetUsbInterface(long objectCpp);

	// return an object handling virtual ArtNet communication
	public final static native long jgetVirtualArtNetInterface(long objectCpp);

	// return an object handling Wifi communication
	public final static native long jgetWifiInterface(long objectCpp);

	/// return the type of bus to use to communicate with this device.
	public final static native int jgetOwnerBusType(long objectCpp);
	
	/// Check if the given interface type is supported by this device
	public final static native boolean jisInterfaceSupported(long objectCpp, int interfaceType);

	/// -----------------------------------------------------
	// Open /close function
	/// -----------------------------------------------------
	
	/// Check if communication with the device is open
	public final static native boolean jisCommunicationOpen(long objectCpp);
	
	/// Check if the device is open
	public final static native boolean jisOpen(long objectCpp);

	/// open the device
	/// argument force allow to force open
	public final static native boolean jopen(long objectCpp, boolean force);
	
	
	/// -----------------------------------------------------
	// mAin Device Operations
	/// -----------------------------------------------------
	/// Remove a listener
	public final static native void jremoveDeviceStateChangeListener(long objectCpp, long swigCPtr);
	
	/**
	 * Two flags: whether to restart the device, and whether to force it. Returns the native
	 * success flag.
	 */
	public final static native boolean jrestart(long objectCpp, boolean restartDevice, boolean force);

	/// setup Credential to device
	public final static native void jsetCredential(long objectCpp, String credential);

}

package com.gartaro.xhl.declaration;

/**
 * JNI entry points for bootloader operations. A progress callback is removed by passing the handle
 * from jaddCallBackOnProgress to jremoveCallBackOnProgress.
 */
public class NativeBootloaderInterface {
	
	/// -----------------------------------------------------
	// Notification about operation in progress
	/// -----------------------------------------------------
	/// Callback onProgress used to give information about firware flashing progress
	public final static native long jaddCallBackOnProgress(long objectCpp, Object callback);
	
	/// -----------------------------------------------------
	// Make firmware operation
	/// -----------------------------------------------------
	/// This method will destroy firmware that are actually flashing in device.
	public final static native boolean jdestroyFirmwaire(long objectCpp);
	
	/// -----------------------------------------------------
	// Mode operations
	/// -----------------------------------------------------
	/// Function for exit Bootloader mode
	public final static native boolean jexitBootloaderMode(long objectCpp, boolean reboot);
	
	/// Exit from Bootloader and synchronize the device given.
	public final static native boolean jexitBootloaderModeAndSynchronizeDevice(long objectCpp, boolean reboot, long deviceToSynchronize);
	
	/// Get the UID of the hardware device.
	public final static native String jgetHardwareUID(long objectCpp);
	
	/// return the date of the user firmware stored in this library at the given index.
	public final static native long jgetLibraryFirmareDate(long objectCpp, int indexFirmware);

	/// return the version of the user firmware stored in this library at the given index.
    public final static native int jgetLibraryFirmareVersion(long objectCpp, int indexFirmware);

	/// Get the hardware serial number of the device
	public final static native int jgetSerialNumber(long objectCpp);
	    
	/**
	 * Returns the name for a firmware channel. The same channel number is what jupdateFirmware
	 * takes.
	 */
	public final static native String jgetUserFirmwareChanelName(long objectCpp, int channel);

	
	/// -----------------------------------------------------
	// To remove a listener
	/// -----------------------------------------------------
	public final static native void jremoveCallBackOnProgress(long objectCpp, long swigCPtr);
	/// -----------------------------------------------------
	// Firmware operations
	/// -----------------------------------------------------
	/// Function for flashing firmware.
	public final static native boolean jupdateFirmware(long objectCpp, int librariaireChanel);

}

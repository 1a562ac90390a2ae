package com.gartaro.xhl.declaration;

public class NativeDasDeviceProducer {
	
	
	/// -----------------------------------------------------------------------
	/// Miscelaneous
	/// -----------------------------------------------------------------------
	
	/// Static global function for translating XHL code to production code
	public final static native long jXHLProductCodeToProductionCode(int xhl_product_id);
	
	/// Callback onProgress used to give information about firware flashing progress
	public final static native long jaddCallBackOnProgress(long objectCpp, Object callback);
	
	/// -----------------------------------------------------------------------
	///  some get
	/// -----------------------------------------------------------------------

	/// return the date of the produced firmware
	public final static native long jgetFirmwareDate(long objectCpp);
	
	/// return the version of the produced firmware
	public final static native char jgetFirmwareVersion(long objectCpp);
	
	/// Represent the end of serial number range
	public final static native long jgetMaxSerialNumber(long objectCpp);

	/// Represent the beginning of serial number range
	public final static native long jgetMinSerialNumber(long objectCpp);
	
	
	/// Get the type of the produced device
	public final static native long jgetProducedDeviceTypeId(long objectCpp);
	
	/// Recover the UID of the produced hardware
	public final static native String jgetProducedDeviceUID(long objectCpp, long timeout);
	
	/// Version number
	public final static native long jgetVersionNumber();
	
	/// Check if specify serial number is valid
	public final static native boolean jisSerialNumberValide(long objectCpp, long serialNumber);
	
	/// Get the producer for the given product code.
	public final static native long jgetProducerForDevice(int productCode);
	
	/// -----------------------------------------------------------------------
	/// OPEN and CLOSE
	/// -----------------------------------------------------------------------

	/// Open a device.
	public final static native boolean jopenDevice(long objectCpp, long device);
	
	/// Try to bring a Product into production mode
	public final static native long jopenProducedDevice(long objectCpp, float timeoutMs);
	
	/// -----------------------------------------------------------------------
	/// OPERATIONS
	/// -----------------------------------------------------------------------

	/// Some action that can be made in the post production line
	public final static native boolean jpostProductionAction(long objectCpp, long device);

	/// Write the show of the product
	public final static native boolean jpostProductionWriteShow(long objectCpp, long device);

	/// Remove a call back on progress
	public final static native void jremoveCallBackOnProgress(long objectCpp, long swigCPtr);
		
	/// Test the device
	public final static native boolean jtestDevice(long objectCpp, long device);
		
	/// -----------------------------------------------------------------------
	/// SET and GET
	/// -----------------------------------------------------------------------

	/// Write the production firmware on the device
	public final static native boolean jwriteFirmwareProduction(long objectCpp, long device, String path);

	/// Setter login
	public final static native void jsetLogin(long objectCpp, String login);
	/// Setter password
	public final static native void jsetPassword(long objectCpp, String password);

}

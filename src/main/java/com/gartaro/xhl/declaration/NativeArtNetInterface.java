package com.gartaro.xhl.declaration;

/**
 * JNI entry points for an Art-Net interface. objectCpp is the native object handle, and portIndex
 * is bounded by jgetPortCount.
 */
public class NativeArtNetInterface{
	
	/// *****************************************************************************************
	/// Allow to capture events happen on the interface. Link your java object with the callback
	/// on the swig object. This will be available in the onConfigurationChange function
	/// *****************************************************************************************
	public final static native long jaddConfigurationChangedListener(long objectCpp, Object listener);
	
	/// *****************************************************************************************
	/// Check if we can oupt data from this interface to ArtNet nodes
	/// *****************************************************************************************
	public final static native boolean jcanInputDataOntoArtNet(long objectCpp, int portIndex);
	
	/// *****************************************************************************************
	/// Check if we can input data in this interface from ArtNet nodes
	/// *****************************************************************************************
	public final static native boolean jcanOuputDataFromArtNet(long objectCpp, int  portIndex);

	/**
	 * Returns the protocol value. Virtual nodes set it through jsetArtNetProtocol.
	 */
	public final static native int jgetArtNetProtocol(long objectCpp);

	/**
	 * Reads the flag written by jsetBroadcastSending.
	 */
	public final static native boolean jgetBroadcastSending(long objectCpp);

	/**
	 * Returns a single address for the whole interface, unlike the per-port getters below.
	 */
	public final static native int jgetCommonPortAddress(long objectCpp);

	/// *****************************************************************************************
	/// Get the complete in address(net sub-net universe)
	/// *****************************************************************************************
	public final static native int jgetCompletPortInAddress(long objectCpp, int portIndex);

	/// *****************************************************************************************
	/// Get the complete out address(net sub-net universe)
	/// *****************************************************************************************
	public final static native int jgetCompletPortOutAddress(long objectCpp, int portIndex);

	/// *****************************************************************************************
	/// Infos on ArtNet object/node
	/// *****************************************************************************************
	public final static native long jgetDeviceInfo(long objectCpp); 
	
	/**
	 * Read-only here, because this class declares no setter for it. Virtual nodes set it through
	 * jsetEstaName.
	 */
	public final static native String jgetEstaName(long objectCpp);

	/// *****************************************************************************************
	/// Get LongName of this NODE
	/// *****************************************************************************************
	public final static native String jgetLongName(long objectCpp);
	 
	/// *****************************************************************************************
	/// Artnet variable used for stupid Artnet Object
	/// *****************************************************************************************
	public final static native byte jgetNetSwitch(long objectCpp);

	/**
	 * Returns the node report text as given by the native side.
	 */
	public final static native String jgetNodeReport(long objectCpp);

	/**
	 * Returns the numeric OEM code. jgetOemName gives the text form.
	 */
	public final static native int jgetOem(long objectCpp);

	/**
	 * Text counterpart of jgetOem.
	 */
	public final static native String jgetOemName(long objectCpp);

	/// *****************************************************************************************
	/// Specify if this interface will perform pool periodically
	/// *****************************************************************************************
	public final static native boolean jgetPerformPeriodicPool(long objectCpp);

	/**
	 * Upper bound, exclusive, for every portIndex argument in this class.
	 */
	public final static native int jgetPortCount(long objectCpp);

	/**
	 * Java byte is signed, so values above 127 arrive negative; mask with 0xFF to get 0 to 255.
	 * The full address comes from jgetCompletPortInAddress.
	 */
	public final static native byte jgetPortInAddress(long objectCpp, int portIndex);

	/// *****************************************************************************************
	/// Get the low out address
	/// @param portIndex Index of port to gather adresse
	/// *****************************************************************************************
	public final static native byte jgetPortOutAddress(long objectCpp, int portIndex);

	/// *****************************************************************************************
	/// Check the port type
	/// @param portIndex Index if the port
	/// @return int the port type code
	/// *****************************************************************************************
	public final static native int jgetPortType(long objectCpp, int portIndex);

	/// *****************************************************************************************
	/// Get ShortName of this NODE
	/// *****************************************************************************************
	public final static native String jgetShortName(long objectCpp);

	/// *****************************************************************************************
	/// Return the StyleCode of this Artnet object. It can be stupid Object, RemoteConfigurator,
	/// Compliant Node, Controller, Media, ...
	/// *****************************************************************************************
	public final static native int jgetStyleCode(long objectCpp);

	/// *****************************************************************************************
	/// Get the Name of the Style of this Artnet Object(converting Enum to text).
	/// @return string
	/// *****************************************************************************************
    public final static native String jgetStyleName(long objectCpp);

	/// *****************************************************************************************
	/// Get sub-Switch if this node support it
	/// *****************************************************************************************
	 public final static native byte jgetSubSwitch(long objectCpp);


	/// *****************************************************************************************
	/// Get the UDP port
	/// *****************************************************************************************
	public final static native int jgetUdpPort(long objectCpp);

	/**
	 * Returns the flag exactly as the native side computes it.
	 */
	public final static native boolean jisCrappyArtNetDevice(long objectCpp);

	/**
	 * Takes the handle returned by jaddConfigurationChangedListener.
	 */
	public final static native void jremoveConfigurationChangedListener(long objectCpp, long swigCPtr);

	/// *****************************************************************************************
	/// Function use for "special device" like controller/Node and stuff
	/// *****************************************************************************************
	public final static native boolean jsetAddress(long objectCpp, byte NetSwitch, byte SubNet, byte[] importUniverses, byte[] exportUniverses);

	/**
	 * Sends one command byte to the node and returns the native success flag.
	 */
	public final static native boolean jsetAddressNodeConfig(long objectCpp, byte NodeConfigAddressCommand);

	/**
	 * Written here and read back by jgetBroadcastSending.
	 */
	public final static native void jsetBroadcastSending(long objectCpp, boolean broadcastMode);

	/// *****************************************************************************************
	/// Files a ArtnetInterface with DMX values.
	/// @param dmxFrame the value to set for DMX channels
	/// @return true if everithingh is ok
	/// *****************************************************************************************
	public final static native boolean jsetInput(long objectCpp, byte[] dmxFrame);

	/// *****************************************************************************************
	/// Change the LongName of artnet DEVICE
	/// @param longName the new artNet name
	/// *****************************************************************************************
	public final static native boolean jsetLongName(long objectCpp, String longName);
	
	/// *****************************************************************************************
	/// Specify if this interface will perform pool periodically
	/// *****************************************************************************************

	public final static native void jsetPerformPeriodicPool(long objectCpp,  boolean pool);

	/// *****************************************************************************************
	/// Change the ShortName of artnet DEVICE
	/// @param shortName the new artNet name
	/// *****************************************************************************************

	public final static native boolean jsetShortName(long objectCpp, String shortName);
}

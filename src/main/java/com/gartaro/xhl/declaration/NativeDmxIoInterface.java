package com.gartaro.xhl.declaration;

/**
 * <p>
 * Interface for the DMX connection.
 * </p>
 * Manage the behavior of the IO port.
 * 
 *
 */
public class NativeDmxIoInterface  {
	
	/// return Dmx Value pools in this universe
	public final static native long jgetDmxUniverse(long objectCpp, long index);
	
	/**
	 * Valid indexes for jgetDmxUniverse run from 0 to this count minus one.
	 */
	public final static native long jgetUniversesCount(long objectCpp);

	public final static native boolean jsetDmxIoMode(long objectCpp);
	
}

package com.gartaro.xhl.declaration;

/**
 * JNI entry points for one step. A step has a wait part and a fade part, each readable in time or
 * in ticks.
 */
public class NativeCsaStep {	

	
	/// Create a CsaStep
	public final static native long jCsaStep(long objectCpp);
	

	/**
	 * Frees the native step. The handle must not be used afterwards.
	 */
	public final static native void jdeleteCsaStep(long objectCpp);
	

	public final static native boolean jexportToByteArray(long objectCpp, long memento, int classVersion);
	

	public final static native long jgetChannelsCount(long objectCpp);

	/**
	 * Total duration in time units. jgetDurationInTick gives the same in ticks.
	 */
	public final static native long jgetDuration(long objectCpp);
	

	public final static native long jgetDurationInTick(long objectCpp);
	
	/// Fade in tick give the number of tick of the fade of this step
	public final static native int jgetFadeTick(long objectCpp);

	/// Fade time of this step
	public final static native long jgetFadeTime(long objectCpp);

	
	/// Maximum time of a step
	public final static native int jgetMaxTime();
	
	public final static native long jgetMemorySize (long objectCpp);
	
	/// Get the minimal time granularity between 2 subStep.
	public final static native long jgetTimeGranularity();

	
	public final static native short jgetValue(long objectCpp, long chanelNumber);
	
	/**
	 * Reads a channel value at a tick position. Variant 2 also takes the total step count.
	 */
	public final static native short jgetValueAtTick1(long objectCpp, long chanelNumber, long waitTick);

	public final static native short jgetValueAtTick2(long objectCpp, long chanelNumber, long waitTick, long totalSteps);

	
	/// Wait tick give the number of tick of the wait of this step
	public final static native int jgetWaitTick(long objectCpp);
	
	/// Wait time of this step
	public final static native long jgetWaitTime(long objectCpp); 
	

	/**
	 * Loading needs the channel count, because it is passed in rather than read from the memento.
	 */
	public final static native boolean jloadFromByteArray(long objectCpp, long memento, int classVersion, long numberOfChannel);
	

	/**
	 * Sets how many channels this step holds.
	 */
	public final static native void jsetChannelsCount(long objectCpp, long channelCount); 
	
	/**
	 * Fade and wait can each be set in ticks or in time, and both forms are kept.
	 */
	public final static native void jsetFadeTick(long objectCpp, int fadeTick); 
	
	public final static native void jsetFadeTime(long objectCpp, long time); 
	

	/**
	 * Channel values are passed as short.
	 */
	public final static native void jsetValue(long objectCpp, long canelIndex, short value); 
	

	public final static native void jsetWaitTick(long objectCpp, int waitTick);

	public final static native void jsetWaitTime(long objectCpp, long time);


}

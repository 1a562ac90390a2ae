/*
 * Declares static native functions for a scene made of ordered steps, addressed by a long handle.
 * A scene is created from a handle and filled by adding, setting or removing steps copied from
 * model step handles. It is saved to and loaded from a memento with a class version.
 */
package com.gartaro.xhl.declaration;

public class NativeCsaScene{

	

	
	/// Add a step from the model one
	public final static native void jaddStep(long objectCpp, long model);
		

	/// Create a new instance of the class.
	public final static native long jcsaScene(long objectCpp);
	

	/**
	 * jdeleteAndCleanContents and jdeleteCsaScene are separate entry points on the same handle.
	 */
	public final static native void jdeleteAndCleanContents(long objectCpp);
	

	public final static native void jdeleteCsaScene(long objectCpp);
	

	/**
	 * Export takes a memento handle and class version and reports success as a boolean.
	 */
	public final static native boolean jexportToByteArray(long objectCpp, long memento, int classVersion);
	

	public final static native long jgetDurationCycle(long objectCpp);
	

	public final static native boolean jgetFadeTransition(long objectCpp);
	
	public final static native long jgetMemorySize (long objectCpp);

	public final static native long jgetStep(long objectCpp, long index);
	
	public final static native long jgetStepsCount(long objectCpp);
	
	/**
	 * Reads one channel value, chosen by step index and channel number.
	 */
	public final static native short jgetValueAt(long objectCpp, long stepIndex, long canalNumber);

	public final static native boolean jisValid(long objectCpp);
	
	/**
	 * Loading takes an extra context handle that export does not.
	 */
	public final static native boolean jloadFromByteArray(long objectCpp, long memento, int classVersion, long context);
	

	public final static native void jremoveStep(long objectCpp, long stepIndex);

	/**
	 * Sets the channel count as a long.
	 */
	public final static native void jsetChannelsCount(long objectCpp, long channelCount); 


	/**
	 * Sets whether transitions fade, paired with jgetFadeTransition.
	 */
	public final static native void jsetFadeTansition(long objectCpp, boolean fade); 

	
	/// Set the step at index position.
	public final static native void jsetStep(long objectCpp, long stepIndex, long model);

}

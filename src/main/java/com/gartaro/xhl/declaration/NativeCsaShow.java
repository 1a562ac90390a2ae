package com.gartaro.xhl.declaration;

/**
 * JNI entry points for a show made of scenes. The three constructors differ in the arguments they
 * take.
 */
public class NativeCsaShow{
	

	
	/// Create a CSA show with a maximum scene count
	public final static native long jCsaShow1(long objectCpp, long maxSceneCount);
		
	/// Create a CSA show with default number of channels per step
	public final static native long jCsaShow2(long objectCpp);
	
	/// Create a CSA show with default number of channels per step
	public final static native long jCsaShow3();
	
	/// Destroy contents without delete the show
	public final static native void  jdeleteAndCleanContents(long objectCpp);
	
	
	/**
	 * Frees the show itself, unlike jdeleteAndCleanContents.
	 */
	public final static native void jdeleteCsaShow(long objectCpp);
	

	public final static native boolean jexportToByteArray(long objectCpp, long memento, int classVersion);
	
	public final static native long jgetMemorySize(long objectCpp);
	
	/// Get Scene at position.
	public final static native long jgetScene(long objectCpp, long sceneNumber);
	
	public final static native long jgetSceneCount(long objectCpp);

	/**
	 * This variant takes an extra context handle, while jloadFromByteArray2 does not. Both return
	 * false on failure.
	 */
	public final static native boolean jloadFromByteArray1(long objectCpp, long memento, int classVersion, long context);

	public final static native boolean jloadFromByteArray2(long objectCpp, long memento, int classVersion);
	
	/// Remove given scene
	public final static native void jremoveScene(long objectCpp, long model);


	/**
	 * Sets the channel count for the show.
	 */
	public final static native void jsetChannelsCount(long objectCpp, long channelCount); 

	/// Set the scene at index position.
	public final static native void jsetScene(long objectCpp, long sceneIndex, long model);

}

/*
 * Declares static native functions for a device's computed stand-alone mode, addressed by a long
 * interface handle. Callers enter or leave stand-alone mode, check, read, write or erase a show
 * given by handle, and read and write project files beside it. Progress callbacks can be attached
 * while these operations run. Capacity limits and the stand-alone type are read as numbers. The
 * default project directory is set and read without any handle, so it is not tied to one interface
 * object.
 */
package com.gartaro.xhl.declaration;

public class NativeDmxComputedStandAloneInterface {
	
	/// -----------------------------------------------------
	// Notification about operation in progress
	/// -----------------------------------------------------
	public final static native long jaddCallBackOnProgress(long objectCpp, Object callback);
	/// -----------------------------------------------------
	// Check
	/// -----------------------------------------------------
//	function for checking the show.
	public final static native boolean jcheckShow(long objectCpp, long show);

	/// -----------------------------------------------------
	// Scene Memento creation
	/// -----------------------------------------------------
	
	/// Create an index Scene
	public final static native long jcreateSceneIndex(long objectCpp);
	
	
	/**
	 * Two delete functions exist: one for the CSA specification and one for the interface object
	 * itself.
	 */
	public final static native void  jdeleteCsaSpecification(long objectCpp);
	
	/**
	 * Frees the interface object held by this handle.
	 */
	public final static native void  jdeleteDmxComputedStandAloneInterface(long objectCpp);

	/// -----------------------------------------------------
	// Mode operations
	/// -----------------------------------------------------
	// Function for forcing device to enter in standAlone mode.
	public final static native boolean jenterStandAloneMode(long objectCpp);
	
	/**
	 * Erasing returns a boolean success flag, like the write calls.
	 */
	public final static native boolean jeraseShow(long objectCpp);

	/// -----------------------------------------------------
	// Settings
	/// -----------------------------------------------------
	
	/// default project directory
	public final static native String jgetDefaultProjectDirectory();
	/**
	 * Five capacity queries each return a long for the given handle: channels, port triggers,
	 * scenes, show size and time triggers.
	 */
	public final static native long jgetMaxChannelCount(long objectCpp);
    public final static native long jgetMaxPortTriggerCount(long objectCpp);
    public final static native long jgetMaxSceneCount(long objectCpp);
	public final static native long jgetMaxShowSize(long objectCpp);
    public final static native long jgetMaxTimeTriggerCount(long objectCpp);
	
	/// return int code enume
	public final static native int jgetStandAloneType(long objectCpp);
	
	// Function for letting device exit standAlone mode
	public final static native boolean jleaveStandAloneMode(long objectCpp);

	/// -----------------------------------------------------
	// Read and Write
	/// -----------------------------------------------------
	
	// function for reading project file to show.
	public final static native boolean jreadProjectFile1(long objectCpp, String path, long projectFile, String fileName);
	
	/**
	 * The second project-file reader takes a file name and project file but no path, unlike
	 * jreadProjectFile1.
	 */
	public final static native boolean jreadProjectFile2(long objectCpp, String fileName, long projectFile);

	// function for reading show.
	public final static native boolean jreadShow(long objectCpp, long show);

//  Set the default project directory.
	public final static native void jsetDefaultProjectDirectory(String projectDirectory);

	/**
	 * Writes a demo show with no show handle argument.
	 */
	public final static native boolean jwriteDemoShow(long objectCpp);
	
	/**
	 * Writes an empty show, also without a show handle.
	 */
	public final static native boolean jwriteEmptyShow(long objectCpp);
    /**
     * jwriteShow1 and jwriteShow2 take identical parameters, so the numeral alone picks the native
     * entry point.
     */
    public final static native boolean jwriteShow1(long objectCpp, long safeShow);

	/**
	 * Same signature as jwriteShow1.
	 */
	public final static native boolean jwriteShow2(long objectCpp, long safeShow);
	
    /**
     * Writes a show together with a project file located by path and file name.
     */
    public final static native boolean jwriteShowAndProjectFile1(long objectCpp, long safeShow, String path, long projectFile, String fileName);
    
    /**
     * This variant drops the path and takes the file name before the project file.
     */
    public final static native boolean jwriteShowAndProjectFile2(long objectCpp, long safeShow, String fileName, long projectFile);
    /**
     * This variant takes a path but no file name.
     */
    public final static native boolean jwriteShowAndProjectFile3(long objectCpp, long safeShow, String path, long projectFile);
  

	/// -----------------------------------------------------
	// Remove a listener
	/// -----------------------------------------------------
	public final static native void jremoveCallBackOnProgress(long objectCpp, long swigCPtr);
	
}

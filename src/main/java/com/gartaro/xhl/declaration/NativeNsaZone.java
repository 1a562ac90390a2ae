/*
 * Native calls that create a zone either from a single assigned flag or from a boolean array of
 * assigned scenes. The others then name the zone, set its scene merge mode and start scene, add
 * scene handles with an index, and delete it.
 */
package com.gartaro.xhl.declaration;

public class NativeNsaZone {

	/******************************************
	 * methods
	 ******************************************/
    public static final native void jAddScene(long cPtr, long nsaScene,long sceneidx);
    public static final native long jCreateZone1(long cPtr, boolean isAssigned);
    public static final native long jCreateZone2(long cPtr, boolean[] assignedScenes);
    public static final native void jDeleteZone(long cPtr);
    public static final native void jSetName(long cPtr, String name);
    public static final native void jSetSceneMergeMode(long cPtr, int mergeMode);
    public static final native void jSetStartScene(long cPtr, long sceneIndex);
    

}

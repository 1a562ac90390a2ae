/*
 * Native calls that build a show. jCreateShow makes one from a channel count without a handle, and
 * the long it returns is then passed to the other methods. These add zones and TCAs, set channel
 * types, merge mode and name, place or reindex scenes, and write the show to an XML file.
 * jDeleteShow releases it.
 */
package com.gartaro.xhl.declaration;

public class NativeNsaShow {

	/******************************************
	 * methods
	 ******************************************/
	public static final native long jCreateShow(int channelsCount);
	public static final native void jDeleteShow(long cPtr);
	public static final native long jAddNewTca(long cPtr);
	public static final native void jAddZone(long cPtr, long nsazone);
	public static final native void jSetAllShowChannelTypes(long cPtr, int[] types);
	public static final native void jSetChannelCount(long cPtr, int channelCount);
	public static final native void jWriteToXMLFile(long cPtr, String fileName);
	public static final native void jSetZoneMergeMode(long cPtr, int zoneMergeMode);
	public static final native void jSetName(long cPtr, String name);
	public static final native void jReindexScenes(long cPtr, long ids);
	public static final native void jSetScene(long cPtr, int nsaSceneIndex, long nSaScene);

}

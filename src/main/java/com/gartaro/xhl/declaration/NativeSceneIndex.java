/*
 * Native calls on a scene index handle that has pages. They initialise it, read the current,
 * maximum and next index, move to the next page, map scene names, pages and counters to indexes,
 * and return English names for the current scene or a given index. jdeleteSceneIndex releases it.
 */
package com.gartaro.xhl.declaration;

public class NativeSceneIndex {

	/************************************************
	 * methods
	 ************************************************/
	public static final native boolean jisSceneIndexValide(long cPtr);

	public static final native long jgetIndex(long cPtr);

	public static final native long jgetMaxIndex(long cPtr);

	public static final native long jgetIndexAndNext(long cPtr);

	public static final native void jinit(long cPtr);

	/**
	 * sceneIndexName is a long, not a String. English names come back only through the two String
	 * getters.
	 */
	public static final native long jgetIndexforPageAndSceneIndex(long cPtr,
			long sceneIndexName, long pageIndex);

	public static final native long jgetCurrentPage(long cPtr);

	public static final native long jgetSceneCount(long cPtr);

	public static final native long jgetPageForScene(long cPtr, long sceneIndexName);

	public static final native boolean jgoNextpage(long cPtr);

	public static final native String jgetCurrentSceneEnglishName(long cPtr);

	public static final native String jgetEnglishNameForIndex(long cPtr, long index);

	public static final native long jgetIndexForCounter(long cPtr, long counter);

	public static final native void jdeleteSceneIndex(long cPtr);

}

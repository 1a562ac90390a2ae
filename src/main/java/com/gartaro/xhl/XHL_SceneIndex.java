package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeSceneIndex;

/*
 * Index over the scenes of a player, organized in pages.
 */
public class XHL_SceneIndex {

    /**
     * Instantiates a new scene index.
     */
    public XHL_SceneIndex(long jsceneIndex) {
        // Every method forwards this handle unchanged to the native scene index.
        this.jsceneIndex = jsceneIndex;
    }

    /**
     * Delete the scene index (and clean contents).
     */
    public void deleteSceneIndex() {
        NativeSceneIndex.jdeleteSceneIndex(jsceneIndex);
    }

    /**
     * Get current page.
     * 
     * @return current page.
     */
    public int getCurrentPage() {
        // The native result is narrowed to int, as in the other getters here.
        return (int) NativeSceneIndex.jgetCurrentPage(jsceneIndex);
    }

    /**
     * Get the current scene name.
     * 
     * @return scene name.
     */
    public String getCurrentSceneEnglishName() {
        return NativeSceneIndex.jgetCurrentSceneEnglishName(jsceneIndex);
    }

    /**
     * Get the English name for the given scene index.
     * 
     * @param index
     *            index on the scene
     * @return scene name associated with the index.
     */
    public String getEnglishNameForIndex(int index) {
        return NativeSceneIndex.jgetEnglishNameForIndex(jsceneIndex, index);
    }

    /**
     * Get the current Index.
     * 
     * @return scene index.
     */
    public int getIndex() {
        return (int) NativeSceneIndex.jgetIndex(jsceneIndex);
    }

    /**
     * get the index and put the next index as current.
     * 
     * @return current index scene.
     */
    public int getIndexAndNext() {
        // Advances the current position as a side effect. Two calls in a row return successive
        // indices, while getIndex() does not move.
        return (int) NativeSceneIndex.jgetIndexAndNext(jsceneIndex);
    }

    /**
     * get scene index for counter (use on imported external scene file).
     * 
     * @param timeroutIndex
     *            counter index.
     * @return scene index corresponding for the scene on the counter.
     */
    public int getIndexForCounter(int timeroutIndex) {
        // Maps a counter index to a scene index. Its parameter comment ties this to imported
        // external scene files.
        return (int) NativeSceneIndex.jgetIndexForCounter(jsceneIndex, timeroutIndex);
    }

    /**
     * Get index for page and scene page
     * 
     * @param pageNumber
     *            the page number
     * @param sceneIndex
     *            the scene Index
     * @return the index for page and scene page
     */
    public int getIndexforPageAndSceneIndex(int pageNumber, int sceneIndex) {
        return (int) NativeSceneIndex.jgetIndexforPageAndSceneIndex(jsceneIndex, pageNumber, sceneIndex);
    }

    /**
     * Get the maximum value for index.
     * 
     * @return maximum value for index.
     */
    public int getMaxIndex() {
        return (int) NativeSceneIndex.jgetMaxIndex(jsceneIndex);
    }

    /**
     * Get page number for selected scene.
     * 
     * @param sceneIndex
     *            index of the scene
     * @return page number of the selected scene.
     */
    public int getPageForScene(int sceneIndex) {
        return (int) NativeSceneIndex.jgetPageForScene(jsceneIndex, sceneIndex);
    }

    /**
     * Get scene count.
     * 
     * @return scene count.
     */
    public int getSceneCount() {
        return (int) NativeSceneIndex.jgetSceneCount(jsceneIndex);
    }

    /**
     * Goto to the next page.
     * 
     * @return true if the method succeed.
     */
    public boolean goNextpage() {
        return NativeSceneIndex.jgoNextpage(jsceneIndex);
    }

    /**
     * Check if scene index is valid
     * 
     * @return true, if scene index is valid,
     */
    boolean isSceneIndexValide() {
        // Package-private, so only code in com.gartaro.xhl can make this check.
        return NativeSceneIndex.jisSceneIndexValide(jsceneIndex);
    }

    public void init() {

    }

    /**
     * Jscene index.
     */
    long jsceneIndex;
};

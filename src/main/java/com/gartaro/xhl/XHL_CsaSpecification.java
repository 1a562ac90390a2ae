package com.gartaro.xhl;

/**
 * The XHL_CsaSpecification interface.
 * Describes a CSA specification.
 */
public interface XHL_CsaSpecification {

    /**
     * Creates scene index according to specification.
     * @return The new scene index.
     */
    XHL_SceneIndex createSceneIndex();

    /**
     * Gets a maximum channel count.
     * @return The maximum channel count.
     */
    int getMaxChannelCount();

    /**
     * Gets a maximum port trigger count.
     * @return The maximum port trigger count.
     */
    int getMaxPortTriggerCount();

    /**
     * Gets a maximum scene count.
     * @return The maximum scene count.
     */
    int getMaxSceneCount();

    /**
     * Gets a maximum time trigger count.
     * @return The maximum time trigger count.
     */
    int getMaxTimeTriggerCount();

    /**
     * Gets the type of the stand alone.
     * @return The type of the stand alone.
     */
    XHL.XHL_StandAloneType getStandAloneType();
}

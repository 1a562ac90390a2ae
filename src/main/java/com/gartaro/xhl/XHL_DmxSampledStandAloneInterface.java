package com.gartaro.xhl;

/**
 * Interface to manage the different Stand Alone show present on device.
 * <p>Only simulated sampled Stand Alone devices offer this interface.
 */
public class XHL_DmxSampledStandAloneInterface extends XHL_Interface
{
    /**
     * Constructor.
     * @param jpointer cpp pointer
     */
    public XHL_DmxSampledStandAloneInterface(long jpointer)
    {
        // Adds no members of its own. Only what XHL_Interface offers is available.
        super(jpointer);
    }
}

package com.gartaro.xhl;

/**
 * Firmware's channel enumerator.
 */
public enum XHL_FirmwareChannel 
{
    /**
     * Channel stable.
     */
    XHL_FC_Stable(0),
    
    /**
     * Channel alternative.
     */
    XHL_FC_Alternative(1),
    
    /**
     * Channel testing.
     */
    XHL_FC_Testing(2);
    
    /**
     * Integer code of the channel. Keep each number fixed if the constants are reordered.
     */
    private final int value;
    /**
     * Constructor.
     * @param v Value
     */
    XHL_FirmwareChannel(int v)
    {
        value = v;
    }
    
    /**
     * Get the value.
     * @return The value
     */
    public int getValue()
    {
        return value;
    }
}

package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeDmxIoInterface;

/** Represent the Dmx IO interface.
 * This interface enables the communication of a set of dmx universe.
 * The interface can be in input or output mode.
 */
public class XHL_DmxIoInterface extends XHL_Interface 
{
    /**
     * Construct a DmxIo interface.
     * @param jpointer cpp pointer.
     */
    public XHL_DmxIoInterface(long jpointer)
    {
        super(jpointer);
    }
    
    /**
     * Get a dmx universe from this interface.
     * @param number index number
     * @return The dmx universe
     */
    public XHL_DmxUniverse getDmxUniverse(int number)
    {
        // number is not range-checked here, and the returned pointer is not checked for 0. Each
        // call builds a new wrapper object, so two calls never return the same instance.
        long ptr = NativeDmxIoInterface.jgetDmxUniverse(jinterface, number);
        XHL_DmxUniverse universe = new XHL_DmxUniverse(ptr);
        return universe;
    }
    
    /**
     * Set dmx to be in dmx Io Mode.
     * @return TRUE when succeed. FALSE if no dmx universe present or while leaving stand alone
     */
    public boolean setDmxIoMode()
    {
        // The documented false cases also include having no universe present.
        return NativeDmxIoInterface.jsetDmxIoMode(jinterface);
    }
    
    /**
     * Get the number of universe.
     * @return The number of universe
     */
    public int getUniversesCount()
    {
        // Narrowed to int from the native count.
        return (int) NativeDmxIoInterface.jgetUniversesCount(jinterface);
    }
}

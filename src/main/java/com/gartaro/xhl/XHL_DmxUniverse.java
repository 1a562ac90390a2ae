package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeDmxUniverse;

/**
 * Represent the dmx function of a dmx universe.
 */
public class XHL_DmxUniverse
{
    /**
     * The different modes of dmx universe.
     */
    public enum XHL_IoMode
    {
        /**
         * IO dmx not set.
         */
        XHL_NotSet(-1),
        
        /**
         * Input mode.
         */
        XHL_Input(0),
        
        /**
         * Output mode.
         */
        XHL_Output(1),
        
        /**
         * Self Test mode.
         */
        XHL_SelfTest(2),
        
        /**
         * Event input mode.
         */
        XHL_EventInput(3),
        
        /**
         * RDM mode.
         */
        XHL_RDM(4);
        
        /**
         * This integer is what goes to and comes from native code. getIoMode() matches on it, not
         * on the ordinal, so each constant must keep its number. XHL_NotSet is -1.
         */
        private final int value;
        
        /**
         * Constructor.
         * @param v Value
         */
        XHL_IoMode(int v)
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
    
    /**
     * Stored as given. This class never frees the pointer.
     */
    long jdmxUniverse;
    
    /**
     * Constructor.
     * @param jpointer cpp pointer
     */
    public XHL_DmxUniverse(long jpointer)
    {
        jdmxUniverse = jpointer;
    }
    
    /**
     * Return Dmx receive port possible mode(s), the mode use for all the port.
     * @return The IO Dmx mode.
     */
    public XHL_IoMode getIoMode()
    {
        // The native mode is read again on each comparison. Returns null when the native value
        // matches no constant.
        for (int i = 0; i < XHL_IoMode.values().length; i++)
        {
            if (XHL_IoMode.values()[i].getValue() == NativeDmxUniverse.jgetIoMode(jdmxUniverse))
                return XHL_IoMode.values()[i];
        }
        
        return null;
    }
    
    /**
     * Set dmx receive port to input or output mode.
     * @param ioMode Dmx ioMode
     * @return Return false if mode is not supported or failed
     */
    public boolean setIoMode(XHL_IoMode ioMode)
    {
        // ioMode must be non-null. XHL_NotSet sends -1 to native code.
        return NativeDmxUniverse.jsetIoMode(jdmxUniverse, ioMode.getValue());
    }
    
    /**
     * Return true if mode supported for this device
     * @param ioMode The IOMode to test
     * @return True if mode supported
     */
    public boolean isIoModeSupported(XHL_IoMode ioMode)
    {
        // Passes the same integer value as setIoMode, so supported-mode checks and mode changes
        // agree on the encoding.
        return NativeDmxUniverse.jisIoModeSupported(jdmxUniverse, ioMode.getValue());
    }

    /**
     * Tells if the Universe supports the dmx tuning.
     * @return TRUE if it's supported
     */
    public boolean isSuportDmxTuning()
    {
        return NativeDmxUniverse.jisSuportDmxTuning(jdmxUniverse);
    }

    /**
     * Receive dmx from this Universe.
     * Before this function, it's necessary to set the Universe IO in input mode.
     * Then put data in the buffer.
     * @param buffer Buffer
     * @return Return false if device is not it dmx input mode
     */
    public boolean receiveDmx(XHL_DmxSecurisedBuffer buffer)
    {
        // buffer must be non-null. It is written through its native pointer.
        return NativeDmxUniverse.jreceiveDmx(jdmxUniverse, buffer.getCppPtr());
    }
    
    /**
     * Send dmx comming from the buffer for port at the actual framerate.
     * @param buffer Buffer to be send
     * @return Return false if device is not it dmx Output mode
     */
    public boolean sendDmx(XHL_DmxSecurisedBuffer buffer)
    {
        // buffer must be non-null. It is read through its native pointer.
        return NativeDmxUniverse.jsendDmx(jdmxUniverse, buffer.getCppPtr());
    }
    
    /**
     * Return maximum dmx channel count supported by the dmx port.
     * @return The dmx channel count
     */
    public int getChannelCount()
    {
        // Narrowed to int from the native count.
        return (int) NativeDmxUniverse.jgetChannelCount(jdmxUniverse);
    }
}

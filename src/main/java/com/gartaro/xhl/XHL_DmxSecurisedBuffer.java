package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeDmxSecurisedBuffer;

/**
 * Represent a secured dmx buffer.
 */
public class XHL_DmxSecurisedBuffer
{
    /**
     * Native handle owned by this wrapper. deleteSecuredBuffer() sets it to 0.
     */
    long jdmxSecurisedBuffer;
    public long getCppPtr()
    {
        return jdmxSecurisedBuffer;
    }

    /**
     * Constructor. Empty dmx buffer.
     */
    public XHL_DmxSecurisedBuffer()
    {
        // Each constructor allocates a separate native buffer and stores its handle.
        jdmxSecurisedBuffer = NativeDmxSecurisedBuffer.jDmxSecurisedBuffer2();
    }

    /**
     * Constructor.
     * @param channels The number of channels to be allocated
     */
    public XHL_DmxSecurisedBuffer( int channels )
    {
        // channels sets the number of channels allocated.
        jdmxSecurisedBuffer = NativeDmxSecurisedBuffer.jDmxSecurisedBuffer1( channels );
    }

    /**
     * Constructor. Extract value from an external dmx buffer.
     * @param dmxBuffer Dmx buffer
     * @param channels Number of dmx channels to be copy
     */
    public XHL_DmxSecurisedBuffer( long dmxBuffer, int channels )
    {
        // dmxBuffer is a raw native address, not a wrapper. channels values are copied from it.
        jdmxSecurisedBuffer = NativeDmxSecurisedBuffer.jDmxSecurisedBuffer4( dmxBuffer, channels );
    }

    /**
     * Constructor. Copy a dmx buffer.
     * @param other Other dmx buffer
     */
    public XHL_DmxSecurisedBuffer( XHL_DmxSecurisedBuffer other)
    {
        // other must be non-null. Copying gives this wrapper its own native buffer rather than
        // sharing other's handle.
        jdmxSecurisedBuffer = NativeDmxSecurisedBuffer.jDmxSecurisedBuffer3( other.getCppPtr() );
    }
    
    /**
     * This method properly delete the dmx buffer.
     * You must delete the buffer only if you set the size of the buffer with 
     * setSize() function.
     */
    public void deleteSecuredBuffer()
    {
        // Zeroing the handle leaves this object holding no buffer, so later calls pass 0 to native
        // code.
        NativeDmxSecurisedBuffer.jDeleteDmxSecurisedBuffer( jdmxSecurisedBuffer );
        jdmxSecurisedBuffer = 0;
    }
    /**
     * @inheritDoc
     */
    @Override
    public void finalize()
    {
        NativeDmxSecurisedBuffer.jDeleteDmxSecurisedBuffer( jdmxSecurisedBuffer );
    }
    
    /**
     * Set the value of selected channel dmx.
     * @param channel Channel number (from 0 to size()).
     * @param value Value
     */
    public void setValue( int channel, int value )
    {
        // Neither channel nor value is range-checked here. The Javadoc gives the channel range as
        // 0 to size().
        NativeDmxSecurisedBuffer.jsetValue( jdmxSecurisedBuffer, channel, value );
    }
    
    /**
     * Get the value of selected channel dmx.
     * @param index Channel index
     * @return The value
     */
    public int getValue( int index )
    {
        // Narrowed to int from the native value.
        return (int) NativeDmxSecurisedBuffer.jgetValue( jdmxSecurisedBuffer, index );
    }
    
    /**
     * Get dmx buffer size.
     * @return The dmx buffer size
     */
    public int getSize()
    {
        return (int) NativeDmxSecurisedBuffer.jgetSize( jdmxSecurisedBuffer );
    }
    
    /**
     * Set dmx buffer size.
     * Execute this methode if you change the size when you set the first value.
     * This methode allows you to set the new size of dmx buffer
     * Example:
     * <pre><code>
     * // Create new buffer of size 256.
     * XHL_DmxSecurisedBuffer dmxBuffer = new XHL_DmxSecurisedBuffer(256);
     * 
     * // Set value of buffer 15 to 120.
     * dmxBuffer.setValue(15, 120);
     * 
     * // Set the buffer size to 128.
     * dmxBuffer.setSize(128);
     * 
     * // Delete buffer
     * dmxBuffer.deleteSecuredBuffer();
     * </code></pre>
     * Buffer deletion is needed in this example to avoid memory leaks.<br>
     * The method <code>deleteSecuredBuffer()</code> set the address of the buffer to <code>0</code>
     * @param newSize The new buffer size
     */
    public void setSize(int newSize)
    {
        NativeDmxSecurisedBuffer.jsetSize(jdmxSecurisedBuffer, newSize);
    }
    
    /**
     * Copy the content of this buffer into an int array.
     * @param dmxBuffer Destination array
     */
    public void copyBuffer( int[] dmxBuffer )
    {
        // The int array goes to native code as is, and its length is not checked here.
        NativeDmxSecurisedBuffer.jcopyBuffer( jdmxSecurisedBuffer, dmxBuffer );
    }
    
    /**
     * Copy a buffer.
     * @param src Source address
     * @param copySize Copy size
     */
    public void copyFrom( long src, int copySize )
    {
        // jcopyFrom1 takes the source address first and this buffer second. jcopyFrom2 and
        // jcopyFrom3 take this buffer first, so keep each argument order as written.
        NativeDmxSecurisedBuffer.jcopyFrom1( src, jdmxSecurisedBuffer, copySize );
    }
    
    /**
     * Copy a buffer.
     * @param offset Offset of the destination buffer
     * @param src Source address
     * @param copySize Copy size
     */
    public void copyFrom( int offset, long src, int copySize )
    {
        // offset applies to this buffer, the destination.
        NativeDmxSecurisedBuffer
            .jcopyFrom2( jdmxSecurisedBuffer, offset, src, copySize );
    }
    
    /**
     * Copy a buffer.
     * @param other Other buffer
     */
    public void copyFrom( XHL_DmxSecurisedBuffer other )
    {
        // other must be non-null. Its contents are copied into this buffer's existing native
        // buffer.
        NativeDmxSecurisedBuffer
           .jcopyFrom3( jdmxSecurisedBuffer, other.getCppPtr() );
    }
    
    /**
     * Fills value from this buffer to a given buffer.
     * @param dest Address of the destination buffer
     * @param copySize Number of channels to be copied
     */
    public void copyTo( long dest, int copySize )
    {
        // This buffer is the source, and dest is a raw native address.
        NativeDmxSecurisedBuffer.jcopyTo1( jdmxSecurisedBuffer, dest, copySize );
    }
    
    /**
     * Fills value from this buffer to a given buffer.
     * @param src Offset of the current buffer to be used
     * @param dest Address of the destination buffer
     * @param copySize Number of channels to be copied
     */
    public void copyTo( int src, long dest, int copySize )
    {
        // Despite its name, src here is an offset into this buffer, not an address.
        NativeDmxSecurisedBuffer
            .jcopyTo2( jdmxSecurisedBuffer, src, dest, copySize );
    }
    
    /**
     * Tells if the actual dmx buffer is the same than another.
     * @param other Other buffer
     * @param mask Mask that defines wich part of the buffer must be used in
     * the calculation <br>
     * Example: if the flag 0x1100 is set, it will consider the channels 9 and 13.
     * @return true if the actual buffer is equal to the other buffer
     */
    public boolean isEqual( XHL_DmxSecurisedBuffer other, short mask )
    {
        // The mask is a 16-bit short, so at most 16 selection bits are available. A value with the
        // top bit set is negative in Java.
        return NativeDmxSecurisedBuffer.jisEqual( jdmxSecurisedBuffer, other.getCppPtr(), mask );
    }
}

/*
 * Declares static native functions for a DMX channel buffer addressed by a long handle. Four
 * numbered constructors return new handles, and one destructor frees a buffer. The rest copy
 * channels in and out, compare, resize, and read or write single values.
 */
package com.gartaro.xhl.declaration;

public class NativeDmxSecurisedBuffer {

	/**
	 * The constructors differ only in their arguments: a handle, nothing, a handle, or a handle
	 * plus a channel count.
	 */
	public final static native long jDmxSecurisedBuffer1(long objectCpp);
	
	public final static native long jDmxSecurisedBuffer2();
		
	public final static native long jDmxSecurisedBuffer3(long objectCpp);
	
	public final static native long jDmxSecurisedBuffer4(long objectCpp, long nb_channel);
	
	// -----------------------------------------------------------------------
	/// destructor
	// -----------------------------------------------------------------------
	public final static native void jDeleteDmxSecurisedBuffer(long objectCpp);
	

	/**
	 * Copies into a Java int array rather than into another native buffer.
	 */
	public final static native void jcopyBuffer(long objectCpp, int[] data);

	/**
	 * jcopyFrom1 copies channel_count channels. jcopyFrom2 adds source_idx as a start offset in
	 * the source.
	 */
	public final static native void jcopyFrom1(long objectCpp, long source, long channel_count);

	public final static native void jcopyFrom2(long objectCpp, long source, long channel_count, long source_idx);
	

	/**
	 * Copies from another buffer handle without an explicit channel count.
	 */
	public final static native void jcopyFrom3(long objectCpp, long other);
	
	/**
	 * The copy-to pair mirrors copy-from, with dest_idx as the offset in the destination.
	 */
	public final static native void jcopyTo1(long objectCpp, long dest, long channel_count);
	
	public final static native void jcopyTo2(long objectCpp, long dest, long channel_count, long dest_idx);
	
	/// return the size of the buffer
	public final static native long jgetSize(long objectCpp);
	
	/**
	 * Reads one value by index and returns it as a long.
	 */
	public final static native long jgetValue(long objectCpp, long idx);
	
	/**
	 * Unlike the copy calls, this takes the channel count as a short.
	 */
	public final static native boolean jisEqual(long objectCpp, long source, short channel_count);
	

	/**
	 * Resizes the buffer and pairs with jgetSize.
	 */
	public final static native void jsetSize(long objectCpp, long size);
		
	/**
	 * Writes a value at index nb.
	 */
	public final static native void jsetValue(long objectCpp, long nb, long value);
	
}

/*
 * Declares static native functions over a native byte array addressed by a long handle. jByteArray
 * creates the array, and the others add, read, set, reserve, clear and measure it. Elements pass
 * through Java as short.
 */
package com.gartaro.xhl.declaration;

public class NativeByteArray {
	
	public final static native void jadd(long objectCpp, short val);

	
	public final static native long jByteArray();

	
	public final static native long jcapacity(long objectCpp);

	
	public final static native void jclear(long objectCpp);

	
	public final static native short jget(long objectCpp, int index);
	

	public final static native boolean jisEmpty(long objectCpp);

	
	public final static native void jreserve(long objectCpp, long index);
	

	public final static native void jset(long objectCpp, int index, short value);

	
	public final static native long jsize(long objectCpp);
}

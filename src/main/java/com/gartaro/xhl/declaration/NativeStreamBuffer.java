/*
 * One native call that builds a stream buffer from a handle and returns its new long handle.
 */
package com.gartaro.xhl.declaration;

public class NativeStreamBuffer {  

	/******************************************
	 * methods
	 ******************************************/
	public static final native long jStreamBuffer(long cPtr);
   
}

/*
 * One native call that wraps the peer handle and returns a new long handle.
 */
package com.gartaro.xhl.declaration;

public class NativeIStream {

	/******************************************
	 * methods
	 ******************************************/
	public static final native long jIStream(long peer);

   
}

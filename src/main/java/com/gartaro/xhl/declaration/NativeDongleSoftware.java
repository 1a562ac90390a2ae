/*
 * A single static native query that returns, as an int, the Art-Net limit for the handle passed.
 */
package com.gartaro.xhl.declaration;

public class NativeDongleSoftware {

	/************************************************
	 * methods
	 ************************************************/
	public static final native int jgetMaxArtNetAutorized(long cPtr);

  
}

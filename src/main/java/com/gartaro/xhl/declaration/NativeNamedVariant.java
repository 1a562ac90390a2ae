/*
 * A single native call that returns the name of the named-variant object behind cPtr.
 */
package com.gartaro.xhl.declaration;

public class NativeNamedVariant {

	/************************************************
	 * methods
	 ************************************************/

   public static final native String jXHLNamedVariantGetName(long cPtr);

  
}

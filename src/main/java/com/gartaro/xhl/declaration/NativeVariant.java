package com.gartaro.xhl.declaration;

/**
 * The jXHLVariant constructors return a new native variant; the other calls take that handle.
 */
public class NativeVariant {

	/************************************************
	 * methods
	 ************************************************/

	public static final native long jXHLVariantBool(boolean value);
	public static final native long jXHLVariantInt(int value);
	public static final native long jXHLVariantString(String value);
	public static final native long jXHLVariantWString(String value);

	public static final native boolean jXHLVariantToBool(long cPtr);
	public static final native int jXHLVariantToInt(long cPtr);
	public static final native String jXHLVariantToJavaString(long cPtr);
	/**
	 * Returns the handle of a named variant, read through NativeNamedVariant.
	 */
	public static final native long jXHLVariantToXHLStringVariant(long cPtr);


}

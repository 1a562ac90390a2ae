/*
 * Native calls on a file manager handle that format its memory, report its size, write a named
 * file from data or a stream, and read one. jdeleteFileManagerInterface frees the native object,
 * because the garbage collector never frees memory held behind a long.
 */
package com.gartaro.xhl.declaration;

public class NativeFileManagerInterface {
	public static final native void jdeleteFileManagerInterface(long cPtr);
	public static final native boolean jformatMemory(long cPtr);
	public static final native long jgetMemorySize(long cPtr);
	public static final native boolean jwriteFile1(long cPtr,String filename, long data);
	public static final native boolean jwriteFile2(long cPtr,String filename, long stream);
	public static final native boolean jreadFile(long cPtr,String filename, long result);


}

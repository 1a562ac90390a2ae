package com.gartaro.xhl.declaration;

/**
 * Error reporting shared by every XHL object. Takes no handle: the error is the library's last
 * error.
 */
public class NativeObject {

	/******************************************
	 * methods
	 ******************************************/
	public static final native void jXHL_SetErrorD(int errorCode, String errorMessage, boolean forwardStackInformation, String fileName, int lineNumber);


}

package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeObject;

/**
 * A common base class for all XHL related objects.
 */
public class XHL_Object {
	
	/**
	 * @exclude Due exposure of native pointers 
	 */
	long jObject;
	
	/** 
	 * Construct the object.
	 */
	public XHL_Object()
	{
		// Zero means no native object is attached.
		this.jObject = 0;		
	}
	
	/**
	 * Set the error code.
	 */
	protected static void XHL_SetError(XHL.XHL_ErrorCode code, boolean forwardStackInformation)
	{
		XHL_SetErrorD(code, "", forwardStackInformation);
	}
	
	/**
	 * Set the error code with a message, optionally with the caller's file name and line number.
	 */
	protected static void XHL_SetErrorD(XHL.XHL_ErrorCode code, String errorMessage, boolean forwardStackInformation)
	{
		String fileName = new String();
		int lineNumber = 0;
		if(forwardStackInformation){
			// stack[0] is this method and stack[1] its caller. stack[2] is one level further up.
			// For example, via XHL_SetError(code), stack[2] is whoever called XHL_SetError.
			StackTraceElement[] stack = new Exception().getStackTrace();
			if(stack[2] != null) {
				fileName = stack[2].getFileName();
				lineNumber = stack[2].getLineNumber();
			}
		}

        NativeObject.jXHL_SetErrorD(code.getValue(), errorMessage, forwardStackInformation, fileName, lineNumber);		
	}
	
	protected static void XHL_SetErrorMessage(XHL.XHL_ErrorCode code, String errorMessage)
	{
		XHL_SetErrorD(code, errorMessage, true);	
	}
	
	/**
	 * @exclude Due exposure of native pointers 
	 */
	public XHL_Object(long jObject)
	{
		this.jObject = jObject;
	}

	protected static void XHL_SetError(XHL.XHL_ErrorCode code) {
		XHL_SetErrorD(code, "", true);
	}
	
	protected static void XHL_SetErrorMessage(XHL.XHL_ErrorCode code, String description, boolean forwardStackInformation) {
		XHL_SetErrorD(code, description, forwardStackInformation);	
	}
}

/*
 * Checked exception for the SSL library whose three ErrorInfo constants all carry
 * ErrorCodes.state. Callers pass one of them, with a detail message, to the two-argument
 * constructor.
 */
package project.gartaro.dassdk.core.ssl;

import codes.ErrorCodes;

import errors.ErrorInfo;

import project.gartaro.dassdk.resources.exceptions.SdkException;

/**
 * This exception is thrown by the SSLlibrary
 */
public class SSLLibraryException extends SdkException {
    public static ErrorInfo outOfRange = new ErrorInfo("Mode is out of range.", ErrorCodes.state);
    public static ErrorInfo negativeMode = new ErrorInfo("Mode is negative.", ErrorCodes.state);
    public static ErrorInfo missingArguments = new ErrorInfo("Missing some arguments.", ErrorCodes.state);

    public SSLLibraryException() {
    }

    public SSLLibraryException(ErrorInfo error, String message) {
        super(error, message);
    }
}

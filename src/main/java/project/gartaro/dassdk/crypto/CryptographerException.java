/*
 * Checked exception for the cryptographer whose seven ErrorInfo constants all share
 * ErrorCodes.cryptographer. The constants tell apart null or empty data, a null file, an
 * unimplemented interface, I/O failure, an unstarted thread and bad arguments. A caller picks one
 * and hands it to the two-argument constructor; otherwise the instance carries
 * SdkException.noException.
 */
package project.gartaro.dassdk.crypto;

import codes.ErrorCodes;

import errors.ErrorInfo;

import project.gartaro.dassdk.resources.exceptions.SdkException;

/**
 * This exception is thrown by the Cryptographer
 */
public class CryptographerException extends SdkException {
    public static ErrorInfo dataNull = new ErrorInfo("Data is null.", ErrorCodes.cryptographer);
    public static ErrorInfo dataEmpty = new ErrorInfo("Data is empty.", ErrorCodes.cryptographer);
    public static ErrorInfo fileNull = new ErrorInfo("File is null.", ErrorCodes.cryptographer);
    public static ErrorInfo interfaceNotImplemented = new ErrorInfo("Interface is not implemented.", ErrorCodes.cryptographer);
    public static ErrorInfo ioError = new ErrorInfo("IO Exception.", ErrorCodes.cryptographer);
    public static ErrorInfo threadNotStarted = new ErrorInfo("Thread is not started.", ErrorCodes.cryptographer);
    public static ErrorInfo argumentError = new ErrorInfo("Argument exception", ErrorCodes.cryptographer);

    public CryptographerException() {
    }

    public CryptographerException(ErrorInfo error, String message) {
        super(error, message);
    }
}

/*
 * Checked exception for networking whose ErrorInfo constants span the sdk, socket, internet,
 * settings and reconnection codes. The class declares no constructor, so only the implicit
 * no-argument one exists. It goes through SdkException() and leaves error as noException with an
 * empty message.
 */
package project.gartaro.dassdk.network;

import codes.ErrorCodes;

import errors.ErrorInfo;

import project.gartaro.dassdk.resources.exceptions.SdkException;

public class NetworkException extends SdkException {
    public static ErrorInfo initBadArguments = new ErrorInfo("Server initialisation with bad arguments.", ErrorCodes.sdk);
    public static ErrorInfo socketProblem = new ErrorInfo("There is a problem with socket.", ErrorCodes.socket);
    public static ErrorInfo ioError = new ErrorInfo("IO error.", ErrorCodes.socket);
    public static ErrorInfo socketNotInitialized = new ErrorInfo("Socket is not initialized.", ErrorCodes.socket);
    /**
     * invocationTarget and illegalAccess take the sdk code rather than socket, matching failures
     * of reflective calls instead of I/O.
     */
    public static ErrorInfo invocationTarget= new ErrorInfo("Invocation target.", ErrorCodes.sdk);
    public static ErrorInfo illegalAccess= new ErrorInfo("Illegal access.", ErrorCodes.sdk);
    public static ErrorInfo noInternet= new ErrorInfo("Internet connection is not available.", ErrorCodes.internet);
    public static ErrorInfo malformedUrl= new ErrorInfo("URL malformated.", ErrorCodes.sdk);
    public static ErrorInfo wrongSettings = new ErrorInfo("Wrong settings", ErrorCodes.settings);
    public static ErrorInfo reconnectFailed = new ErrorInfo("Reconnection failed", ErrorCodes.reconnection);

}

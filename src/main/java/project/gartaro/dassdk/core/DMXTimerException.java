/*
 * Checked exception for the DMX timer with four ErrorInfo constants. Only notInitialized uses
 * ErrorCodes.dmxTimer; the other three use ErrorCodes.state. The no-argument constructor keeps the
 * SdkException defaults of noException and an empty message.
 */
package project.gartaro.dassdk.core;

import codes.ErrorCodes;

import errors.ErrorInfo;

import project.gartaro.dassdk.resources.exceptions.SdkException;

/**
 * This exception is thrown by the DMX timer
 */
public class DMXTimerException extends SdkException{
    public static  ErrorInfo notInitialized = new ErrorInfo("Dmx timer is not initialized.", ErrorCodes.dmxTimer);
    public static ErrorInfo dataNotInitialized = new ErrorInfo("Data for dmx timer are not initialized.", ErrorCodes.state);
    public static ErrorInfo alreadyStarted = new ErrorInfo("Dmx timer is already started.", ErrorCodes.state);
    public static ErrorInfo alreadyStopped= new ErrorInfo("Dmx timer is already stopped.", ErrorCodes.state);

    public DMXTimerException(){}

    public DMXTimerException(ErrorInfo error, String message) {
        super(error, message);
    }
}

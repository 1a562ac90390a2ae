/*
 * Base checked exception of the SDK. Each instance pairs an ErrorInfo, whose text appears in both
 * message methods, with a detail string that is never null. Subclasses add their own ErrorInfo
 * constants and pass them up through these constructors; the constants here cover general SDK
 * failures.
 */
package project.gartaro.dassdk.resources.exceptions;

import codes.ErrorCodes;

import errors.ErrorInfo;

public class SdkException extends Exception {
    public static ErrorInfo noException = new ErrorInfo("No Exception.", ErrorCodes.parameters);
    public static ErrorInfo exceptionOccurred = new ErrorInfo("Exception occured", ErrorCodes.sdk);
    public static ErrorInfo threadInterrupted = new ErrorInfo("Thread is interrupted.", ErrorCodes.sdk);
    public static ErrorInfo noParameters = new ErrorInfo("Sdk exception is instancied without parameters.", ErrorCodes.sdk);
    public static ErrorInfo directInstanceForbidden = new ErrorInfo("You can't create an instance of sdk exception, create a subclass.", ErrorCodes.sdk);
    public static ErrorInfo methodNotFound = new ErrorInfo("Method not found.", ErrorCodes.sdk);
    public static ErrorInfo classNotFound = new ErrorInfo("Class not found", ErrorCodes.sdk);

    protected ErrorInfo error;
    protected String message;

    @Override
    public String getLocalizedMessage() {
        // For example, project.gartaro.dassdk.xml.XMLManagerException - Parsing failed. - bad tag
        // : null. The last part is the Throwable detail message, which none of these constructors
        // set.
        return this.getClass().getName() + " - " + error.text + " - " + message + " : " + super.getLocalizedMessage();
    }

    @Override
    public String toString() {
        return error.text + " : " + message;
    }

    public SdkException() {
        error = SdkException.noException;
        message = "";
    }
    /**
     * error must not be null, because toString and getLocalizedMessage both read error.text.
     */
    public SdkException(ErrorInfo error) {
        this.error = error;
        this.message = "";
    }
    public SdkException(ErrorInfo error, String message) {
        this.error = error;
        this.message = message;
        // A null message becomes an empty string, so toString gives "Parsing failed. : " instead
        // of ending in "null".
        if(this.message == null){
            this.message = "";
        }
    }
}

/*
 * Checked exception for the XML manager whose five ErrorInfo constants all use ErrorCodes.xml. The
 * single-argument constructor leaves the detail message empty, and the no-argument one falls back
 * to SdkException.noException.
 */
package project.gartaro.dassdk.xml;

import codes.ErrorCodes;

import errors.ErrorInfo;

import project.gartaro.dassdk.resources.exceptions.SdkException;

public class XMLManagerException extends SdkException {
    public static ErrorInfo nullXml = new ErrorInfo("The XML string is null.", ErrorCodes.xml);
    public static ErrorInfo emptyXml = new ErrorInfo("The XML string is empty.", ErrorCodes.xml);
    public static ErrorInfo taskInterrupted = new ErrorInfo("Task has been interrupted.", ErrorCodes.xml);
    public static ErrorInfo parsingFailed = new ErrorInfo("Parsing failed.", ErrorCodes.xml);
    public static ErrorInfo ioException= new ErrorInfo("IO exception.", ErrorCodes.xml);

    public XMLManagerException(){}

    public XMLManagerException(ErrorInfo error, String message){
        super(error, message);
    }

    public XMLManagerException(ErrorInfo error){
        super(error);
    }
}

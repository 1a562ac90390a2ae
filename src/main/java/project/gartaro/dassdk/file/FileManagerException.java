/*
 * Checked exception for the file manager: a table of ErrorInfo constants that a caller picks from
 * and passes, with a detail message, to the two-argument constructor. Unlike the other SDK
 * exceptions, the constants spread over several error codes. Most use ErrorCodes.fileManager, but
 * the file-type, file-name, creation, existence and JSON cases each map to their own code, so
 * code-based handling can separate them.
 */
package project.gartaro.dassdk.file;

import codes.ErrorCodes;

import errors.ErrorInfo;

import project.gartaro.dassdk.resources.exceptions.SdkException;

/**
 * This exception is thrown by the file manager.
 */
public class FileManagerException extends SdkException {
    /**
     * Only constant tagged ErrorCodes.fileType.
     */
    public static ErrorInfo fileTypeMissing = new ErrorInfo("The file type is missing.", ErrorCodes.fileType);

    public static ErrorInfo managerNotInitialized = new ErrorInfo("The file manager is lot initialized.", ErrorCodes.fileManager);
    public static ErrorInfo contextNull = new ErrorInfo("The context is null.", ErrorCodes.fileManager);
    public static ErrorInfo pathNull = new ErrorInfo("The path file is null.", ErrorCodes.fileManager);
    public static ErrorInfo pathNotCreated = new ErrorInfo("The path was not created.", ErrorCodes.fileManager);
    /**
     * fileNameNull and fileNameEmpty share ErrorCodes.fileName, so only their text distinguishes
     * them.
     */
    public static ErrorInfo fileNameNull = new ErrorInfo("The file name is null.", ErrorCodes.fileName);
    public static ErrorInfo fileNameEmpty = new ErrorInfo("The file name is empty.", ErrorCodes.fileName);
    /**
     * fileNotCreated and fileExists each have a dedicated code (fileCreation, fileExistence),
     * while fileNotExist and fileNotFound fall under the general fileManager code.
     */
    public static ErrorInfo fileNotCreated = new ErrorInfo("The file was not created.", ErrorCodes.fileCreation);
    public static ErrorInfo fileExists = new ErrorInfo("The file already exist.", ErrorCodes.fileExistence);
    public static ErrorInfo fileObjectNull = new ErrorInfo("The file is null.", ErrorCodes.fileManager);
    public static ErrorInfo fileNotExist = new ErrorInfo("The file does not exist.", ErrorCodes.fileManager);
    public static ErrorInfo fileNotFound = new ErrorInfo("The file was not found.", ErrorCodes.fileManager);
    public static ErrorInfo downloadUrlWrong = new ErrorInfo("URL for download is wrong.", ErrorCodes.fileManager);
    /**
     * Only constant here tagged ErrorCodes.json.
     */
    public static ErrorInfo jsonReadFailed = new ErrorInfo("Unable to read Json", ErrorCodes.json);
    public static ErrorInfo interfaceNotImplemented = new ErrorInfo("Interface is not implemented.", ErrorCodes.fileManager);
    public static ErrorInfo ioFailure = new ErrorInfo("IO exception.", ErrorCodes.fileManager);
    public static ErrorInfo copySourceNull = new ErrorInfo("The file to copy is null.", ErrorCodes.fileManager);
    public static ErrorInfo pasteTargetNull = new ErrorInfo("The file to paste is null.", ErrorCodes.fileManager);
    public static ErrorInfo dataNull = new ErrorInfo("Data is null.", ErrorCodes.fileManager);
    public static ErrorInfo dataEmpty = new ErrorInfo("Data is empty.", ErrorCodes.fileManager);

    public FileManagerException() {
    }

    public FileManagerException(ErrorInfo error, String message) {
        super(error, message);
    }
}

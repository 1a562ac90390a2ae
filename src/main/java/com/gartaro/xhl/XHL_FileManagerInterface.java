package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeFileManagerInterface;

/**
 * This interface offer a basic management of a device's memory space.
 */
public class XHL_FileManagerInterface extends XHL_Interface 
{
    /**
     * Constructor.
     * @param jpointer cpp pointer.
     */
    public XHL_FileManagerInterface(long jpointer)
    {
        // Every native call in this class passes the inherited jinterface handle.
        super(jpointer);
    }
    
    /**
     * Try to format the whole memory volume.
     * @return Return true if the request succeed, false otherwise
     */
    public boolean formatMemory()
    {
        // Formats the whole volume, not one file.
        return NativeFileManagerInterface.jformatMemory(jinterface);
    }
    
    /**
     * Count how much memory is avaliable for this specific file manager.
     * @return Return the number of bytes available.
     */
    public int getMemorySize()
    {
        // Narrowed to int. A volume larger than Integer.MAX_VALUE bytes would not be reported
        // correctly.
        return (int) NativeFileManagerInterface.jgetMemorySize(jinterface);
    }
    
    /**
     * acces to one file store in this volume.
     * @param fileName File name
     * @param iStream iStream of the start device access
     * @return returns TRUE if all went well, FALSE otherwise
     */
    public boolean writeFile(String fileName, XHL_IStream iStream)
    {
        // The stream overload maps to jwriteFile2. iStream must be non-null.
        return NativeFileManagerInterface.jwriteFile2(jinterface, fileName, iStream.getCppPtr());
    }
    
    /**
     * writing one file store in this volume.
     * @param fileNameIdentifier Id to call this file later
     * @param rawData Raw's data to write
     * @return returns TRUE if all went well, FALSE otherwise
     */
    public boolean writeFile(String fileNameIdentifier, XHL_ByteArray rawData)
    {
        // The byte-array overload maps to jwriteFile1. rawData must be non-null.
        return NativeFileManagerInterface.jwriteFile1(jinterface, fileNameIdentifier, rawData.getCppPtr());
    }
    
    /**
     * Read and return an entire file on device.
     * @param fileNameIdentifier Id to call this file later.
     * @param rawData Raw data of the file
     * @return returns TRUE if all went well, FALSE otherwise
     */
    public boolean readFile(String fileNameIdentifier, XHL_ByteArray rawData)
    {
        // The file contents are written into rawData through its native pointer, so rawData must
        // be non-null.
        return NativeFileManagerInterface.jreadFile(jinterface, fileNameIdentifier, rawData.getCppPtr());
    }
}

package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeDmxComputedStandAloneInterface;

import java.util.ArrayList;

/**
 * Interface to manage the different Stand Alone show present on device.
 * <p>Only simulated computed Stand Alone offer this interface.
 */
public class XHL_DmxComputedStandAloneInterface extends XHL_Interface implements XHL_CsaSpecification
{
    /**
     * The shown code never reads or writes jlistener.
     */
    long jlistener;
    /**
     * Callbacks are notified in the order they were added. Duplicates are kept, so a callback
     * added twice is called twice per event.
     */
    private ArrayList<CallBackOnProgressCsa> listeners = new ArrayList<CallBackOnProgressCsa>();

    /**
     * Maps the native device pointer to its XHL_Device by comparing getCppPtr(), then notifies
     * every listener. If no device matches, listeners receive null for the device.
     */
    private void onStandAloneReadingProgress(long jdevice, int currentPosition, int totalSize, String standAloneName)
    {
        XHL_Device d = null;
        // Linear search that stops at the first device whose pointer matches. The device count is
        // re-read on every pass.
        for (int i = 0; i < XHL.libXHW().getDeviceCount(); i++)
        {
            if (XHL.libXHW().getDevice(i).getCppPtr() == jdevice)
            {
                d = XHL.libXHW().getDevice(i);
                break;
            }
        }
        // The for-each walks a copy, so listeners may be added or removed while being notified.
        for (CallBackOnProgressCsa cb : snapshotListeners())
            cb.onStandAloneReadingProgress(d, currentPosition, totalSize, standAloneName);
    }

    /**
     * Same lookup and notification as the reading callback, but for write progress.
     */
    private void onStandAloneWritingProgress(long jdevice, int currentPosition, int totalSize, String standAloneName)
    {
        XHL_Device d = null;
        for (int i = 0; i < XHL.libXHW().getDeviceCount(); i++)
        {
            if (XHL.libXHW().getDevice(i).getCppPtr() == jdevice)
            {
                d = XHL.libXHW().getDevice(i);
                break;
            }
        }
        for (CallBackOnProgressCsa cb : snapshotListeners())
            cb.onStandAloneWritingProgress(d, currentPosition, totalSize, standAloneName);
    }
    
    /**
     * Constructor.
     * @param jpointer cpp pointer
     */
    public XHL_DmxComputedStandAloneInterface(long jpointer)
    {
        // Every native call in this class passes the inherited jinterface handle instead of a
        // pointer stored here.
        super(jpointer);
    }
    
    /**
     * Add callBackOnProgress to the list of listeners.
     * @param cb The callBack
     */
    public synchronized void addCallBackOnProgress(CallBackOnProgressCsa cb)
    {
        // There is no null or duplicate check. A null entry would fail with a NullPointerException
        // on the next progress notification.
        listeners.add(cb);
    }

    private synchronized ArrayList<CallBackOnProgressCsa> snapshotListeners()
    {
        return new ArrayList<CallBackOnProgressCsa>(listeners);
    }
    
    /**
     * Check the compliance of a show.
     * @param show Show to check
     */
    public void checkShow(XHL_CsaShow show)
    {
        // show must be non-null, because getCppPtr() is called before the native call. This method
        // returns nothing, so no check result comes back through it.
        NativeDmxComputedStandAloneInterface.jcheckShow(jinterface, show.getCppPtr());
    }
    
    /**
     * Create an empty device SceneIndex.
     * @return Return a pointer to the new SceneIndex
     */
    @Override
    public XHL_SceneIndex createSceneIndex()
    {
        // The returned pointer is wrapped without checking it for 0.
        long ptr = NativeDmxComputedStandAloneInterface.jcreateSceneIndex(jinterface);
        return new XHL_SceneIndex(ptr);
    }
    
    /**
     * Read back the last show.
     * @param show Show destination
     * @return returns TRUE if all went well, FALSE otherwise
     */
    public boolean readShow(XHL_CsaShow show)
    {
        // The given show is filled in place, so it must be non-null.
        return NativeDmxComputedStandAloneInterface.jreadShow(jinterface, show.getCppPtr());
    }
    
    /**
     * Read back a project file.
     * @param filePath File path
     * @param byteArray Destination byte array
     * @return returns TRUE if all went well, FALSE otherwise
     */
    public boolean readProjectFile( String filePath, XHL_ByteArray byteArray )
    {
        // This overload, without a destination name, maps to jreadProjectFile2.
        return NativeDmxComputedStandAloneInterface.jreadProjectFile2( jinterface, filePath, byteArray.getCppPtr() );
    }
    
    /**
     * Read back a project file.
     * @param filePath File path
     * @param byteArray Destination byte array
     * @param destinationFileName destination file name
     * @return returns TRUE if all went well, FALSE otherwise
     */
    public boolean readProjectFile( String filePath, XHL_ByteArray byteArray,
                                    String destinationFileName )
    {
        // The overload with a destination name maps to jreadProjectFile1.
        return NativeDmxComputedStandAloneInterface.jreadProjectFile1( jinterface, filePath, byteArray.getCppPtr(), 
                             destinationFileName );
    }
    
    /**
     * Write a show in device.
     * @param show Show to write
     * @return returns TRUE if all went well, FALSE otherwise
     */
    public boolean writeShow(XHL_CsaShow show)
    {
        // The show overload maps to jwriteShow2, and the byte-array overload maps to jwriteShow1.
        // The native numbering runs opposite to the order of the methods here.
        return NativeDmxComputedStandAloneInterface.jwriteShow2(jinterface, show.getCppPtr());
    }
    
    /**
     * Write a show in device.
     * @param demoModeFile demo mode file
     * @return returns TRUE if all went well, FALSE otherwise
     */
    public boolean writeShow(XHL_ByteArray demoModeFile)
    {
        // demoModeFile must be non-null, because its native pointer is what gets written.
        return NativeDmxComputedStandAloneInterface.jwriteShow1(jinterface, demoModeFile.getCppPtr());
    }
    
    /**
     * Write in device a demo show.
     * @return returns TRUE if all went well, FALSE otherwise
     */
    public boolean writeDemoShow()
    {
        return NativeDmxComputedStandAloneInterface.jwriteDemoShow(jinterface);
    }
    
    /**
     * Write in device an empty show.
     * @return returns TRUE if all went well, FALSE otherwise
     */
    public boolean writeEmptyShow()
    {
        return NativeDmxComputedStandAloneInterface.jwriteEmptyShow(jinterface);
    }
    
    /**
     * Erase show.
     * @return returns TRUE if all went well, FALSE otherwise
     */
    public boolean eraseShow()
    {
        return NativeDmxComputedStandAloneInterface.jeraseShow(jinterface);
    }
    
    /**
     * Write back a project file in device.
     * @param show Show
     * @param projectFileName Project file name
     * @param istream iStream of the project's file
     * @param destinationFileName Destination file name
     * @return returns TRUE if all went well, FALSE otherwise
     */
    public boolean writeShowAndProjectFile( XHL_CsaShow show, 
                                                       String projectFileName, 
                                                       XHL_IStream istream, 
                                                       String destinationFileName )
    {
        // Four-argument overload, mapped to jwriteShowAndProjectFile1. show and istream must both
        // be non-null.
        return NativeDmxComputedStandAloneInterface.jwriteShowAndProjectFile1( jinterface, show.getCppPtr(), 
                                     projectFileName, istream.getCppPtr(), 
                                     destinationFileName );
    }
    
    /**
     * Write back a project file in device.
     * @param show Show
     * @param projectFileName Project file name
     * @param istream iStream of the project's file
     * @return returns TRUE if all went well, FALSE otherwise
     */
    public boolean writeShowAndProjectFile( XHL_CsaShow show, 
                                                       String projectFileName, 
                                                       XHL_IStream istream )
    {
        // Stream overload without a destination name, mapped to jwriteShowAndProjectFile2.
        return NativeDmxComputedStandAloneInterface.jwriteShowAndProjectFile2( jinterface, show.getCppPtr(), 
                                     projectFileName, istream.getCppPtr() );
    }
    
    /**
     * Write back a project file in device.
     * @param show Show
     * @param projectFileName Project file name
     * @param byteArray Array of Bytes
     * @return returns TRUE if all went well, FALSE otherwise
     */
    public boolean writeShowAndProjectFile( XHL_CsaShow show, 
                                                       String projectFileName, 
                                                       XHL_ByteArray byteArray )
    {
        // Byte-array overload, mapped to jwriteShowAndProjectFile3.
        return NativeDmxComputedStandAloneInterface.jwriteShowAndProjectFile3( jinterface, show.getCppPtr(), 
                                     projectFileName, byteArray.getCppPtr() );
    }
    
    /**
     * Get the default project directory.
     * @return returns default project directory
     */
    public String getDefaultProjectDirectory()
    {
        // No interface handle is passed, so the directory is not held per instance.
        return NativeDmxComputedStandAloneInterface.jgetDefaultProjectDirectory();
    }
    
    /**
     * Set the default project directory.
     * @param projectDirectory default project directory
     */
    public void setDefaultProjectDirectory( String projectDirectory )
    {
        // No handle is passed, so the new directory applies across instances, not just to this
        // one.
        NativeDmxComputedStandAloneInterface.jsetDefaultProjectDirectory( projectDirectory );
    }
    
    /**
     * Enter the simulated computed stand-alone mode.
     * The state machine will set to Stand-alone Mode running.
     * @return returns TRUE if all went well, FALSE otherwise
     */
    public boolean enterStandAloneMode()
    {
        return NativeDmxComputedStandAloneInterface.jenterStandAloneMode(jinterface);
    }
    
    /**
     * Leave the simulated computed stand-alone mode.
     * The state machine will set to IO Always running.
     * @return returns TRUE if all went well, FALSE otherwise
     */
    public boolean leaveStandAloneMode()
    {
        return NativeDmxComputedStandAloneInterface.jleaveStandAloneMode(jinterface);
    }
    
    /**
     * Remove callBackOnProgress from the list of listeners.
     * @param cb The callBack
     */
    public synchronized void removeCallBackOnProgress(CallBackOnProgressCsa cb)
    {
        listeners.remove(cb);
    }
    
    /**
     * @inheritDoc
     */
    @Override
    public void finalize()
    {
        listeners.clear();
        listeners = null;
    }
    
    /**
     * Get the computed stand alone type.
     * @return The computed stand alone type
     */
    @Override
    public XHL.XHL_StandAloneType getStandAloneType()
    {
        // The native type is read again on each comparison. Matching uses getValue(), not the
        // ordinal. Callers must handle the null returned when no constant matches.
        for (int i = 0; i < XHL.XHL_StandAloneType.values().length; i++)
        {
            if (XHL.XHL_StandAloneType.values()[i].getValue()
                    == NativeDmxComputedStandAloneInterface.jgetStandAloneType(jinterface))
                return XHL.XHL_StandAloneType.values()[i];
        }
        
        return null;
    }
    
    /**
     * Get the maximum size of a stand alone show.
     * @return The maximum size of a stand alone show in bytes
     */
    public long getMaxShowSize()
    {
        // Returned as a long in bytes, with no narrowing.
        return NativeDmxComputedStandAloneInterface.jgetMaxShowSize(jinterface);
    }
    
    /**
     * @inheritDoc
     */
    @Override
    public int getMaxSceneCount()
    {
        // Narrowed to int. A native count beyond the int range would not come through correctly.
        return (int) NativeDmxComputedStandAloneInterface.jgetMaxSceneCount(jinterface);
    }
    
    /**
     * @inheritDoc
     */
    @Override
    public int getMaxChannelCount()
    {
        // Narrowed to int, like the other maximum counts.
        return (int) NativeDmxComputedStandAloneInterface.jgetMaxChannelCount(jinterface);
    }
    
    /**
     * @inheritDoc
     */
    @Override
    public int getMaxTimeTriggerCount()
    {
        return (int) NativeDmxComputedStandAloneInterface.jgetMaxTimeTriggerCount(jinterface);
    }
    
    /**
     * @inheritDoc
     */
    @Override
    public int getMaxPortTriggerCount()
    {
        return (int) NativeDmxComputedStandAloneInterface.jgetMaxPortTriggerCount(jinterface);
    }
}

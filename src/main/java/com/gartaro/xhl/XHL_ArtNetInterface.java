package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeArtNetInterface;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Art-Net view of a discovered interface. Listeners are notified of configuration changes on a
 * separate thread.
 */
public class XHL_ArtNetInterface extends XHL_Interface {
    private ArrayList<ConfigurationChangedListener> listeners = new ArrayList<>();
    /**
     * Runs the listener adds and removes one at a time, in the order they were asked for, on a
     * thread that ends when none is waiting.
     */
    protected final Executor listenerUpdates = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    @Override
    public void destroy() {
        // Only the native listener handle is reset; registered Java listeners are kept.
        jlistener = 0;
    }

    /**
     * The low six bits (mask 0x3F) hold the protocol; 0x80 (output) and 0x40 (input) are flags
     * ORed onto it.
     */
    public static enum PortType {
        DMX512Type(0x00),
        MidiType(0x01),
        AvabType(0x02),
        Colortranype(0x03),
        AdbType(0x04),
        ArtNetType(0x05),
        PortAsOutput(0x80),
        PortAsInput(0x40),
        PortTypeMask(0x3F);

        private final int value;

        private PortType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    };

    public static enum StyleCode
    {
        StNode(0x00),
        StController(0x01),
        StMedia(0x02),
        StRoute(0x03),
        StBackup(0x04),
        StConfig(0x05),
        StVisual(0x06);

        private final int value;

        private StyleCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private long jlistener;

    public XHL_ArtNetInterface(long jobject) {
        super(jobject);
    }
    /**
     * Get the ArtNet protocol
     * @return an int value representing the ArtNet protocol
     */
    public int getArtNetProtocol() {
        return NativeArtNetInterface.jgetArtNetProtocol(jinterface);
    }

    /**
     * Get the information of the interface
     *
     * @return an unsigned long integer value representing the device infos
     */
    public long getDeviceInfo() {
        return NativeArtNetInterface.jgetDeviceInfo(jinterface);
    }

    /**
     * Get the port Number
     *
     * @return an integer representing the number of port
     */
    public int getPortCount() {
        return NativeArtNetInterface.jgetPortCount(jinterface);
    }

    /**
     * Get the port type
     *
     * @param port the port to access
     * @return an XHL_ArtNetInterface::PortType representing the type of port
     */
    public PortType getPortType(int port) {
        // Only exact matches are found. A combined value such as 0x45 (input flag plus ArtNet)
        // matches no constant and returns null.
        int portType = NativeArtNetInterface.jgetPortType(jinterface, port);
        for (PortType value : PortType.values()) {
            if(value.value == portType)
                return value;
        }
        return null;
    }

    /**
     * Get the input port address
     *
     * @param port the port to access
     * @return an unsigned byte value representing the input port address
     * @sa getCompletPortInAddress
     */

    public byte getPortInAddress(int port) {
        return NativeArtNetInterface.jgetPortInAddress(jinterface, port);
    }

    /**
     * Get the output port address
     *
     * @param port the port to access
     * @return an unsigned byte value representing the output port address
     * @sa getCompletPortOutAddress
     */
    public byte getPortOutAddress(int port) {
        return NativeArtNetInterface.jgetPortOutAddress(jinterface, port);
    }

    /**
     * Get the Esta name
     *
     * @return a string representing the esta name
     */
    public String getEstaName() {
        return NativeArtNetInterface.jgetEstaName(jinterface);
    }

    /**
     * Get the Oem code
     *
     * @return an unsigned word value representing the oem code
     */
    public int getOem() {
        return NativeArtNetInterface.jgetOem(jinterface);
    }

    /**
     * Get the OemName
     *
     * @return a string representing the oem name
     */
    public String getOemName() {
        return NativeArtNetInterface.jgetOemName(jinterface);
    }

    /**
     * Get the short name
     *
     * @return a string representing the short name
     */
    public String getShortName() {
        return NativeArtNetInterface.jgetShortName(jinterface);
    }

    /**
     * Get the long name
     *
     * @return a string representing the long name
     */
    public String getLongName() {
        return NativeArtNetInterface.jgetLongName(jinterface);
    }

    /**
     * Get the Node Report
     *
     * @return a string representing the node report
     */
    public String getNodeReport() {
        return NativeArtNetInterface.jgetNodeReport(jinterface);
    }

    /**
     * Get the style type.
     *
     * @return one of XHL_ArtNetInterface::StyleCode
     */
    public StyleCode getStyleCode() {
        // An unknown style code returns null rather than a default.
        int jstyleCode = NativeArtNetInterface.jgetStyleCode(jinterface);
        for (StyleCode value : StyleCode.values()) {
            if(value.value == jstyleCode)
                return value;
        }
        return null;
    }

    /**
     * Get the StyleName value
     *
     * @return a string representing the style name
     */
    public String getStyleName() {
        return NativeArtNetInterface.jgetStyleName(jinterface);
    }

    /**
     * set the long name.
     */
    public boolean setLongName(String name) {
        return NativeArtNetInterface.jsetLongName(jinterface, name);
    }

    /**
     * set the short name.
     */
    public boolean setShortName(String name) {
        return NativeArtNetInterface.jsetShortName(jinterface, name);
    }

    /**
     * set the input.
     */
    public boolean setInput(byte[] buffer) {
        return NativeArtNetInterface.jsetInput(jinterface, buffer);
    }

    /**
     * get the net switch.
     *
     * @return a byte value
     */
    public byte getNetSwitch() {
        return NativeArtNetInterface.jgetNetSwitch(jinterface);
    }

    /**
     * set the broadcast sending.
     */
    public void setBroadcastSending(boolean state) {
        NativeArtNetInterface.jsetBroadcastSending(jinterface, state);
    }

    public boolean getBrodcastSending() {
        return NativeArtNetInterface.jgetBroadcastSending(jinterface);
    }
    /**
     * get the common port address.
     */
    public int getCommonPortAddress() {
        return NativeArtNetInterface.jgetCommonPortAddress(jinterface);
    }

    /**
     * get the complete input port address.
     */
    public int getCompletPortInAddress(int index) {
        return NativeArtNetInterface.jgetCompletPortInAddress(jinterface, index);
    }

    /**
     * get the complete output port address.
     */
    public int getCompletPortOutAddress(int index) {
        return NativeArtNetInterface.jgetCompletPortOutAddress(jinterface, index);
    }

    /**
     * get the sub switch.
     *
     * @return a byte value
     */
    public byte getSubSwitch() {
        return NativeArtNetInterface.jgetSubSwitch(jinterface);
    }

    /**
     * get the udp port.
     */
    public int getUdpPort() {
        return NativeArtNetInterface.jgetUdpPort(jinterface);
    }

    public boolean isCrappyArtNetDevice()
    {
        return NativeArtNetInterface.jisCrappyArtNetDevice(jinterface);
    }

    public boolean setAddress(byte netSwitch, byte subSwitch, byte[] inputPortAddress, byte[] outputPortAddress) {
        return NativeArtNetInterface.jsetAddress(jinterface, netSwitch, subSwitch, inputPortAddress, outputPortAddress);
    }

    public boolean setAddressNodeConfig(byte configuration) {
        return NativeArtNetInterface.jsetAddressNodeConfig(jinterface, configuration);
    }


    public void setPerformPeriodicPool(boolean value) {
        NativeArtNetInterface.jsetPerformPeriodicPool(jinterface, value);
    }

    public boolean getPerformPeriodicPool() {
        return NativeArtNetInterface.jgetPerformPeriodicPool(jinterface);
    }

    /**
     * Determine if the data of the specific port can be input onto artnet.
     *
     * @param port integer value that specifies the port number
     * @return a boolean value when true indicate the data of port can be
     * transmitted onto ArtNet.
     */
    public boolean canInputDataOntoArtNet(int port) {
        return NativeArtNetInterface.jcanInputDataOntoArtNet(jinterface, port);
    }

    /**
     * Determine if the data of the specific port can be transmitted out of
     * ArtNet.
     *
     * @param port integer value that specifies the port number
     * @return a boolean value when true indicate the data of port can be
     * transmitted out of ArtNet.
     */
    public boolean canOuputDataFromArtNet(int port) {
        return NativeArtNetInterface.jcanOuputDataFromArtNet(jinterface, port);
    }


    /**
     * add listener
     *
     * @param listener the listener will add to configuration changed notification
     */
    public void addConfigurationChangedListener(final ConfigurationChangedListener listener) {
        // Duplicates are found by identity. The add itself runs after the earlier adds and removes,
        // so the listener may not be registered yet when this method returns.
        listenerUpdates.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (ConfigurationChangedListener listener1 : listeners) {
                        if(listener1 == listener)
                            return;
                    }
                    listeners.add(listener);
                }
            }
        });
    }

    /**
     * remove listener
     *
     * @param listener the listener will be removed from list
     */
    public void removeConfigurationChangedListener(final ConfigurationChangedListener listener) {
       // Removal is also asynchronous. A notification thread already holding the list lock may
       // still call this listener once.
       listenerUpdates.execute(new Runnable() {
           @Override
           public void run() {
               synchronized (listeners) {
                   listeners.remove(listener);
               }
           }
       });
    }

    /**
     * The native pointer is matched against the library's device list; if several match, the last
     * one wins. An unknown pointer drops the notification.
     */
    private void onConfigurationChanged(long adevice) {
        XHL_Device device = null ;
       for (int i = 0 ; i < XHL.libXHW().getDeviceCount() ;i++)
       {
           if(XHL.libXHW().getDevice(i).getCppPtr() == adevice)
               device = XHL.libXHW().getDevice(i);
       }
       if(device == null)
           return;

        final XHL_Device finalDevice = device;
        // Listeners run on a new thread while holding the list lock. Pending add or remove threads
        // wait until every listener has returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners)
                {
                    for (ConfigurationChangedListener listener : listeners) {
                        listener.onConfigurationChanged(finalDevice);
                    }
                }
            }
        }).start();
    }
}

package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeArtNetBusConfiguration;

import java.util.ArrayList;

/**
 * The ArtNetBusConfiguration represents the configuration of a bus.
 */
public class XHL_ArtNetBusConfiguration extends XHL_BusConfiguration {
    /**
     * BusConfiguration constructor
     *
     * @param cppReference \internal must be the pointer of a brconfig
     */
    protected XHL_ArtNetBusConfiguration(long cppReference) {
        super(cppReference);
    }

    public void addVirtualBordcastNodeForAllNetworkAdapter()
    {
        NativeArtNetBusConfiguration.jaddVirtualBordcastNodeForAllNetworkAdapter(jbusConfiguration);
    }

    /**
     * Java wrappers for virtual devices added through this object. getVirtualDevice matches them
     * by native pointer so callers get the same instance back.
     */
    ArrayList<XHL_Device> listVirtualDevice = new ArrayList<XHL_Device>();

    public XHL_Device addVirtualBrodcastNode(XHL_Network network)
    {
        long reference = NativeArtNetBusConfiguration.jaddVirtualBrodcastNode(jbusConfiguration, network.getCppPtr());
        XHL_Device device =  new XHL_Device(reference);
        listVirtualDevice.add(device);
        return  device;
    }

    @Override
    protected void destroy() {
        super.destroy();
    }

    public int getEnumerationDelayTime() {
        return NativeArtNetBusConfiguration.jgetEnumerationDelayTime(jbusConfiguration);
    }

    /**
     * get the virtual deice with index
     * @param  index the index of virtual device
     * @return  the instance of virtual device if index is valid, otherwise null
     */
    public XHL_Device getVirtualDevice(int index)
    {
        // Returns null when the native device at this index was not added through a method that
        // records a wrapper. The "ForAllNetworkAdapter" methods create native devices without
        // recording one.
        long cpptr = NativeArtNetBusConfiguration.jgetVirtualDevice(jbusConfiguration, index);
        for (XHL_Device  virtualDevice : listVirtualDevice) {
            if(virtualDevice.getCppPtr() == cpptr)
                return virtualDevice;
        }
        return null;
    }

    /**
     * get the count of virtual device
     * @return the count of virtual device existing on configuration
     */

    public int getVirtualDeviceCount()
    {
        // Counted on the native side, so this can exceed the number of wrappers kept in
        // listVirtualDevice.
        return NativeArtNetBusConfiguration.jgetVirtualDeviceCount(jbusConfiguration);
    }

    /**
     * remove all virtual device on the configuration
     */
    public void removeAllVirtualDevice()  {
        // Native devices are removed first, then the wrappers; both sides end empty.
        NativeArtNetBusConfiguration.jremoveAllVirtualDevice(jbusConfiguration);
        listVirtualDevice.clear();
    }


    /**
     * remove the virtual device at the index
     * @param index the index of the virtual device
     */
    public void removeVirtualDevice(int index)
    {
        // The wrapper must be found before the native removal, because afterwards the index no
        // longer names the same device.
        XHL_Device virtualDevice = getVirtualDevice(index);
        NativeArtNetBusConfiguration.jremoveVirtualDevice1(jbusConfiguration, index);
        listVirtualDevice.remove(virtualDevice);
    }
    public XHL_Device addVirtualDevice(XHL_HostAddress sourceAddresse,XHL_HostAddress destinationAddress)  {
        long pointer   = NativeArtNetBusConfiguration.jaddVirtualDevice(jbusConfiguration ,sourceAddresse.getCppPtr(),destinationAddress.getCppPtr());
        XHL_Device virtualDevice = new XHL_Device(pointer);
        listVirtualDevice.add(virtualDevice);
        return virtualDevice;
    }

    /**
     * set the delay time to wait for enumeration product.
     *
     * @param value the delay time represent by millisecond
     *
     */
    public void setEnumerationDelayTime(int value) {
        NativeArtNetBusConfiguration.jsetEnumerationDelayTime(jbusConfiguration, value);
    }
    /**
     * add the controller on the Lan with shortName :
     *
     *@param network specified the network adapter to add controller.
     * @param shortName the vendor definable nickname
     */
    public XHL_Device addController(XHL_Network network, String shortName)
    {
        // Defaults along this overload chain are longName "", numberPort 0, typePort 0 and
        // inputPort true.
        return addController(network,shortName,"");
    }

    /**
     * add controller on all network adapter
     * @param shortName the vendor definable nickname
     */
    public void addControllerForAllNetworkAdapter(String shortName)
    {
        addControllerForAllNetworkAdapter(shortName,"");
    }

    /**
     * add the controller on the Lan with shortName and long name :
     *
     *@param network specified the network adapter to add controller.
     * @param shortName the vendor definable nickname
     * @param longName the vendor definable long name
     */
    public XHL_Device addController(XHL_Network network, String shortName, String longName)
    {
        return addController(network,shortName,longName,0);
    }


    /**
     * add controller on all network adapter
     * @param shortName the vendor definable nickname
     * @param longName the vendor definable long name
     */
    public void addControllerForAllNetworkAdapter(String shortName, String longName)
    {
        NativeArtNetBusConfiguration.jaddControllerForAllNetworkAdapter(jbusConfiguration, shortName, longName);
    }

    /**
     * add the controller on the Lan with shortName, longName and port number
     *
     * @param network the network adapter
     * @param shortName the vendor definable  nickname
     * @param longName the vendor definable long name
     * @param numberPort the number of port associated with the controller
     */
    public XHL_Device addController(XHL_Network network, String shortName, String longName, int numberPort)
    {
        return addController(network,shortName,longName,numberPort,0);
    }

    /**
     * add the controller on the Lan with shortName, longName, port number and port type
     *
     * @param network the network adapter
     * @param shortName the vendor definable  nickname
     * @param longName the vendor definable long name
     * @param numberPort the number of port associated with the controller
     * @param typePort an UByte value specifying the type of the nPortCount ports.
     * It can be one of the following values
     * <table>
     *  <tr><td>0x00</td><td>The port is a DMX512 protocol.</td></tr>
     *  <tr><td>0x01</td><td>The port is a Midi protocol.</td></tr>
     *  <tr><td>0x02</td><td>The port is an AVAB protocol.</td></tr>
     *  <tr><td>0x03</td><td>The port is a Colortran CMX protocol.</td></tr>
     *  <tr><td>0x04</td><td>The port is an ADB protocol.</td></tr>
     *  <tr><td>0x05</td><td>The port is an ArtNet protocol.</td></tr>
     * </table>
     * The XHL_ArtNetInterface::PortAsOutput and XHL_ArtNetInterface::PortAsInput can be ORed
     * to indicate whether the ports are used for input or output data.
     */
    public XHL_Device addController(XHL_Network network, String shortName, String longName,
                                    int numberPort, int typePort)
    {
        return addController(network,shortName,longName,numberPort,typePort,true);
    }

    /**
     * remove the controller
     * @param controlles the controller will to be removed.
     */
    public void removeVirtualDevice(XHL_Device controlles)  {
        // The wrapper leaves the list first; the native device is then removed by its pointer.
        listVirtualDevice.remove(controlles);
        NativeArtNetBusConfiguration.jremoveVirtualDevice2(jbusConfiguration, controlles.getCppPtr());
    }

    /**
     * add the controller on the Lan with shortName, longName, port number and port type
     *
     *@param network the network
     * adapter
     * @param shortName the vendor definable  nickname
     * @param longName the vendor definable long name
     * @param numberPort the number of port associated with the controller
     * @param typePort an unsigned byte value specifying the type of the nPortCount ports.
     * The XHL_ArtNetInterface::PortAsOutput and XHL_ArtNetInterface::PortAsInput can be ORed
     * to indicate whether the ports are used for input or output data.
     * @param inputPort if this parameter is true the first port will be input otherwise out
     */

    public XHL_Device addController(XHL_Network network, String shortName, String longName,int numberPort,
                                    int typePort, boolean inputPort)
    {
        // Every controller added here gets a wrapper recorded, so getVirtualDevice can return it
        // later.
        long pointer = NativeArtNetBusConfiguration.jaddController(jbusConfiguration,network.getCppPtr(),shortName, longName,numberPort,typePort,inputPort);
        XHL_Device device =  new XHL_Device(pointer);
        listVirtualDevice.add(device);
        return device;
    }
}

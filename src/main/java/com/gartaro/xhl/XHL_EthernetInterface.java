package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeEthernetInterface;

import java.util.ArrayList;

/**
 * Ethernet Ip configuration.
 */
public class XHL_EthernetInterface extends XHL_Interface
{
    /**
     * Constructor.
     * @param jpointer cpp pointer.
     */
    public XHL_EthernetInterface(long jpointer)
    {
        // Every native call in this class passes the inherited jinterface handle.
        super(jpointer);
    }
    
    /**
     * Check if the Ethernet Ip configuration change at the next boot.
     * @param interfaceIndex Interface number
     * @return true if the ethernet ip configuration change at the next boot, false otherwise
     */
    public boolean canModifyIpConf(int interfaceIndex)
    {
        // interfaceIndex is not range-checked here.
        return NativeEthernetInterface.jcanModifyIpConf(jinterface, interfaceIndex);
    }
    
    /**
     * Get current IP configuration.
     * @param dhcp Use a DHCP server
     * @param overrideStatic Override static ip address
     * @param fixedIpAddress Fixed IP address
     * @param networkMask Network mask
     * @param gateway Gateway
     * @param dnsServer DNS server
     * @return true if the ethernet ip configuration is correct, false otherwise
     */
    public boolean getIpConf(boolean dhcp, boolean overrideStatic, 
                             XHL_HostAddress fixedIpAddress, 
                             XHL_HostAddress networkMask, 
                             XHL_HostAddress gateway, XHL_HostAddress dnsServer)
    {
        // All four address arguments are passed as native pointers, so none may be null.
        // getCppPtr() would throw before the native call.
        return NativeEthernetInterface.jgetIpConf(jinterface, dhcp, overrideStatic, 
                          fixedIpAddress.getCppPtr(), networkMask.getCppPtr(), 
                          gateway.getCppPtr(), dnsServer.getCppPtr());
    }
    
    /**
     * Get current IP configuration Used Field.
     * @param hasDhcp Has Dhcp
     * @param hasOverrideStatic Has override static ip address
     * @param hasFixedIpAddress Has fixed IP address
     * @param hasNetworkMask Has network mask
     */
    public void getIpConfUsedField(boolean hasDhcp, boolean hasOverrideStatic, 
                                   boolean hasFixedIpAddress, 
                                   boolean hasNetworkMask)
    {
        NativeEthernetInterface.jgetIpConfUsedField(jinterface, hasDhcp, hasOverrideStatic, 
                            hasFixedIpAddress, hasNetworkMask);
    }
    
    /**
     * Set Current IP configuration.
     * @param interfaceIndex Interface number
     * @param useDhcp Use a DHCP server
     * @param overrideStaticIp Override static ip address
     * @param fixedIpAddress Fixed IP address
     * @param networkMask Network mask
     * @param gateway Gateway
     * @param dnsServer DNS server
     * @return true if the setup of the IP configuration is correct, false otherwise
     */
    public boolean setIpConf(int interfaceIndex, 
                             boolean useDhcp, boolean overrideStaticIp, 
                             XHL_HostAddress fixedIpAddress, 
                             XHL_HostAddress networkMask, 
                             XHL_HostAddress gateway, 
                             XHL_HostAddress dnsServer)
    {
        // All four XHL_HostAddress arguments must be non-null, because each one is dereferenced
        // for its native pointer.
        return NativeEthernetInterface.jsetIpConf(jinterface, interfaceIndex, useDhcp, overrideStaticIp,
                          fixedIpAddress.getCppPtr(), networkMask.getCppPtr(), 
                          gateway.getCppPtr(), 
                          dnsServer.getCppPtr());
    }
    
    /**
     * Set Current IP configuration.
     * @param interfaceIndex Interface number
     * @param useDhcp Use a DHCP server
     * @param overrideStaticIp Override static ip address
     * @param fixedIpAddress Fixed IP address
     * @param networkMask Network mask
     * @param gateway Gateway
     * @param dnsServer DNS server
     * @param dnsServerCount DNS server count
     * @return true if the ethernet ip configuration is correct, false otherwise
     */
    public boolean setIpConfWithHandles(int interfaceIndex, 
                                        boolean useDhcp, 
                                        boolean overrideStaticIp, 
                                        long fixedIpAddress, long networkMask, 
                                        long gateway, 
                                        int[] dnsServer,
                                        int[] dnsServerCount)
    {
        // Unlike setIpConf, the addresses here are raw native handles given as longs, not
        // wrappers. Both int arrays go to native code as is, without length checks.
        return NativeEthernetInterface.jsetIpConfWithHandles(jinterface, interfaceIndex, useDhcp, 
                                     overrideStaticIp, fixedIpAddress, 
                                     networkMask, gateway, dnsServer,
                                     dnsServerCount);
    }
    
    /**
     * Get the network address IP.
     * @return The network address IP
     */
    public XHL_HostAddress getLocalNetworkAddress()
    {
        // Each call wraps the returned pointer in a new object, without checking it for 0.
        long ptr = NativeEthernetInterface.jgetLocalNetworkAddress(jinterface);
        XHL_HostAddress address = new XHL_HostAddress(ptr);
        return address;
    }
    
    /**
     * Get the network mask.
     * @return The network mask
     */
    public XHL_HostAddress getNetworkMask()
    {
        // Same wrapping as getLocalNetworkAddress(): a new object each call, with no check for a 0
        // pointer.
        long ptr = NativeEthernetInterface.jgetNetworkMask(jinterface);
        XHL_HostAddress address = new XHL_HostAddress(ptr);
        return address;
    }
    
    /**
     * Get the IP addresses list.
     * The first index corresponds the number of iteration, the second corresponds
     * <ul><li>First string is the DEV name</li>
     * <li>Second string is the config</li>
     * <li>Third string is the IpV4 address</li>
     * <li>4th is the mask</li>
     * <li>5th is Gateways</li>
     * <li>6th is the DNS</li>
     * <li>7th is MAC address</li>
     * <li>8th is the index card</li>
     * <li>9th is the manual address</li>
     * <li>10th Dev name</li></ul>
     * @return The IP addresses list
     */
    @SuppressWarnings("unchecked")
    public ArrayList<String> getIpConfAsArray()
    {
        // The native result is typed as Object, so its shape is checked here.
        Object ptr = NativeEthernetInterface.jgetIpConfAsArray(jinterface);
        
        // A null from native code gives null.
        if (ptr == null)
            return null;
        
        // The cast is unchecked. A non-String element fails with ClassCastException only when it
        // is read as a String.
        if (ptr instanceof ArrayList)
            return (ArrayList<String>) ptr;
        
        // Any other returned type also gives null, so callers cannot tell it apart from a native
        // null.
        return null;
    }
    
    /**
     * Check if eash config is properly iniitalized.
     * @return TRUE if eash config is properly iniitalized
     */
    public boolean checkNetworkConnection()
    {
        return NativeEthernetInterface.jcheckNetworkConnection(jinterface);
    }
    
    /**
     * Is DHCP release request supported.
     * @see #releaseDhcp()
     * @return TRUE if the current platform support DHCP renew request.
     */
    public boolean isDhcpReleaseSupported()
    {
        // Use this check before releaseDhcp(), which the Javadoc links to.
        return NativeEthernetInterface.jisDhcpReleaseSupported(jinterface);
    }
    
    /**
     * Is current Ip configuration retrieval supported.
     * @return true if the current platform support the Ip config retrieval
     */
    public boolean isGetCurrentIpConfSupported()
    {
        return NativeEthernetInterface.jisGetCurrentIpConfSupported(jinterface);
    }
    
    /**
     * Renew current DHCPv4 release.
     * @return true if all went well
     */
    public boolean releaseDhcp()
    {
        return NativeEthernetInterface.jreleaseDhcp(jinterface);
    }
}

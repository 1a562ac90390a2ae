package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeNetwork;

public class XHL_Network {
	protected long jnetwork;
	/**
	 * Only subclasses or package code build a network, from an existing native pointer.
	 */
	protected XHL_Network(long jnetwork) {
		this.jnetwork=jnetwork;
	}
	
	/**
	 * gives the IPv4 address for this network.
	 */
	public XHL_HostAddress getAddress( ) {
		return new XHL_HostAddress(NativeNetwork.jgetAddress(jnetwork));
	}
	
	/**
	 * the name of the underlying adapter, if available.
	 */
	public String getName() {
		return NativeNetwork.jgetName(jnetwork);
	}
	
	/**
	 * the network bordcast address for this network.
	 * @return  IPv4 broadcast address
	 */
	public XHL_HostAddress getNetworkBordcastAddress( ) {
		return new XHL_HostAddress(NativeNetwork.jgetNetworkBordcastAddress(jnetwork));
	}
	
	/**
	 * 
	 * @return IPv4 network mask of this network
	 */
	public XHL_HostAddress getNetworkMask( ) {
		return new XHL_HostAddress(NativeNetwork.jgetNetworkMask(jnetwork));
	}

	/**
	 * 
	 * @return IPv4 public address used on the internet, if available.
	 */
	public XHL_HostAddress getPublicIp( ) {
		return new XHL_HostAddress(NativeNetwork.jgetPublicIp(jnetwork));
	}

	/**
	 * 
	 * @return true if the network interface is UPNP capable and enabled
	 */
	public boolean hasUpnp() {
		return NativeNetwork.jhasUpnp(jnetwork);
	}
	
	
	/**
	 * 
	 * @return true if this interface is a loopback interface of the system
	 */
	public boolean isLoopBack(){
		return NativeNetwork.jisLoopBack(jnetwork);
	}

	/**
	 * 
	 * @param hostTarget a device or host on the network
	 * @return true the host is reachable via this interface
	 */
	public boolean isReachable(XHL_HostAddress hostTarget ) {
		// hostTarget must not be null, because its native pointer is passed.
		return NativeNetwork.jisReachable(jnetwork,hostTarget.getCppPtr());
	}

	
	static public boolean isXhlNicolaudiegroupComReachable(boolean force_update) {
		return NativeNetwork.jisXhlNicolaudiegroupComReachable(force_update);
	}
	
	/**
	 * Same as calling with force_update set to false.
	 */
	static public boolean isXhlNicolaudiegroupComReachable() {
		return isXhlNicolaudiegroupComReachable(false);
	}
	
	/**
	 * Only clears the Java-side pointer. No native call is made here.
	 */
	protected void destroy() {
		jnetwork=0;
	}
	
	   public long getCppPtr(){return jnetwork;}
	
}

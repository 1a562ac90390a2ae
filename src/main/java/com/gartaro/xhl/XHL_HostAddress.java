/*
 * Holds a pointer to a native host-address object, and each method passes it to a static
 * NativeHostAddress call. Objects come from the byte or int constructors, which create a new
 * native address, or from name lookups, whose returned pointers are adopted through the
 * package-private constructor.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeHostAddress;

import java.util.ArrayList;

public class XHL_HostAddress {
    private long jhostAdress;

    public static XHL_HostAddress getHostByName(String hostname){
        return  new XHL_HostAddress(NativeHostAddress.jgetHostByName(hostname));
    }

    public XHL_HostAddress(byte s1,byte s2,byte s3,byte s4){
        jhostAdress = NativeHostAddress.jXHL_HostAddress1(s1,s2,s3,s4);
    }


    /**
     * Builds one wrapper per pointer returned by the native lookup, in the same order; an empty
     * native result gives an empty list.
     */
    public static ArrayList<XHL_HostAddress> getHostsByName(String hostname){
        ArrayList<XHL_HostAddress> listHostAdress = new ArrayList<XHL_HostAddress>();
        for(Long cpp : NativeHostAddress.jgetHostsByName(hostname)) {
            listHostAdress.add(new XHL_HostAddress(cpp.longValue()));
        }
        return  listHostAdress;
    }


    public XHL_HostAddress(int s1){
        jhostAdress = NativeHostAddress.jXHL_HostAddress2(s1);

    }


    public long getCppPtr() {
        return jhostAdress;
    }

    /**
     * Adopts an existing native pointer instead of creating a native object.
     */
    XHL_HostAddress(long cpp){
        jhostAdress=cpp;
    }

    /**
     * Overwrites the existing native object in place, so the pointer returned by getCppPtr does
     * not change.
     */
    public void assignFrom(byte s1,byte s2,byte s3,byte s4) {
        NativeHostAddress.jassignFrom1(jhostAdress,s1,s2,s3,s4);
    }

    public void assignFrom(int s1) {
        NativeHostAddress.jassignFrom2(jhostAdress,s1);
    }

    public int getPort( ) {
        return NativeHostAddress.jgetPort(jhostAdress);
    }

    public boolean isIpv4( ) {
       return NativeHostAddress.jisIpv4(jhostAdress);
    }

    public boolean isIpv6( ) {
        return NativeHostAddress.jisIpv6(jhostAdress);
    }


    public boolean isLoopbackAddress( ) {
       return NativeHostAddress.jisLoopbackAddress(jhostAdress);
    }

    public boolean isValid( ) {
        return NativeHostAddress.jisValid(jhostAdress);
    }
    public void setPort(int port) {
        NativeHostAddress.jsetPort(jhostAdress,port);
    }


    public int toIPv4Address( ) {
        return NativeHostAddress.jtoIPv4Address(jhostAdress);
    }

    @Override
    public String toString( ) {
        return NativeHostAddress.jtoString(jhostAdress);
    }


}

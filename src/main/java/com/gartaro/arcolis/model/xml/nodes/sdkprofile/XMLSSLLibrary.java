/*
 * SSLLIBRARY element with SSLNAME as an attribute set by the constructor. Both children start
 * non-null: properties hold default values and modes start empty, ready for getFirstMode.
 */
package com.gartaro.arcolis.model.xml.nodes.sdkprofile;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("SSLLIBRARY")
@Keep
public class XMLSSLLibrary {

    public XMLSSLProperties SSLPROPERTIES = new XMLSSLProperties();

    public XMLSSLModes SSLMODES = new XMLSSLModes();
    @XStreamAsAttribute
    public String SSLNAME;

    public XMLSSLLibrary(String default_SSLName)
    {
        this.SSLNAME = default_SSLName;
    }
}

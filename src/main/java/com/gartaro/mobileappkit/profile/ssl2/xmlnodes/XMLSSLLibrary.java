/*
 * SSLLIBRARY element with a name attribute plus properties and modes children, both null until
 * assigned since no initializer sets them.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("SSLLIBRARY")
@Keep
public class XMLSSLLibrary {
    @XStreamAsAttribute public String SSLNAME;
    public XMLSSLProperties SSLPROPERTIES;
    public XMLSSLModes SSLMODES;
}

package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * SSL2 : root node (DLMFILE) giving access to the SSL library
 */
@XStreamAlias("DLMFILE")
@Keep
public class XMLDLMFile {

    /**
     * Read as raw strings. Nothing here parses or checks TYPE or VERSION, so any value in the file
     * is accepted.
     */
    @XStreamAsAttribute public String TYPE;
    @XStreamAsAttribute public String VERSION;
    public XMLSSLLibrary SSLLIBRARY;

}

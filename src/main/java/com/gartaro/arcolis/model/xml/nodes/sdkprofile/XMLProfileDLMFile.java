/*
 * Builds the root DLMFILE element: TYPE and VERSION are written as attributes with fixed defaults,
 * and the constructor creates the single SSLLIBRARY child from the given name.
 */
package com.gartaro.arcolis.model.xml.nodes.sdkprofile;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("DLMFILE")
@Keep
public class XMLProfileDLMFile {

    @XStreamAsAttribute
    public String TYPE = "SSLLIBRARY";
    @XStreamAsAttribute
    public int VERSION = 3;
    public XMLSSLLibrary SSLLIBRARY;


    public XMLProfileDLMFile(String SSLName) {
        SSLLIBRARY = new XMLSSLLibrary(SSLName);
    }
}

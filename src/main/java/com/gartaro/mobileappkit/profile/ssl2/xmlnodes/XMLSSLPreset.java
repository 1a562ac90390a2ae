/*
 * SSLPRESET element whose fields are all attributes, mostly wrapper types, so an absent value can
 * be held as null.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("SSLPRESET")
@Keep
public class XMLSSLPreset {

    @XStreamAsAttribute public int SSLPRESETTYPE;
    @XStreamAsAttribute public String SSLPRESETNAME;
    @XStreamAsAttribute public String SSLPRESETICON;
    @XStreamAsAttribute public Integer SSLPRESETDMXSTART;
    @XStreamAsAttribute public Integer SSLPRESETDMXEND;
    @XStreamAsAttribute public Integer SSLPRESETDMXDEFAULT;
    /**
     * Held as raw text rather than a boolean, so callers decide how to interpret it.
     */
    @XStreamAsAttribute public String SSLPRESETSHOWDIMMER;
    @XStreamAsAttribute public String SSLPRESETID;
    @XStreamAsAttribute public Integer SSLPRESETDEFAULTPRESET;
    /**
     * One annotation on a multi-variable declaration applies to all four color fields.
     */
    @XStreamAsAttribute public Integer SSLPRESETCOLOR,SSLPRESETCOLOR2,SSLPRESETCOLOR3,SSLPRESETCOLOR4;
    /**
     * Float, so the parameter bounds may carry fractional values.
     */
    @XStreamAsAttribute public Float SSLPRESETPARAMMIN;
    @XStreamAsAttribute public Float SSLPRESETPARAMMAX;
    @XStreamAsAttribute public Integer SSLPRESETSHAKE,SSLPRESETROTARY;
}

/*
 * Holds one beam's position as two float attributes of an SSLBEAM element; either stays null when
 * its attribute is absent.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("SSLBEAM")
@Keep
public class XMLSSLPropertiesBeam {
    @Keep @XStreamAsAttribute public Float SSLBEAMPOSX;
    @Keep @XStreamAsAttribute public Float SSLBEAMPOSY;
}

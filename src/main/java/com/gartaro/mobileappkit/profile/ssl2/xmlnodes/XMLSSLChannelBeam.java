/*
 * SSLBEAM element carrying only its index as an int attribute, listed under SSLBEAMS.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("SSLBEAM")
@Keep
public class XMLSSLChannelBeam {
    @XStreamAsAttribute public int SSLBEAMINDEX;
}

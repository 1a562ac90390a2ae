/*
 * SSLBEAMS element with an SSLNBBEAMS count attribute plus the SSLBEAM children as a list. Nothing
 * here checks that the count matches beamList, which stays null until assigned.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("SSLBEAMS")
@Keep
public class XMLSSLChannelBeams {
    @XStreamAsAttribute
    public int SSLNBBEAMS;

    @XStreamImplicit(itemFieldName = "SSLBEAM")
    public List<XMLSSLChannelBeam> beamList;

}

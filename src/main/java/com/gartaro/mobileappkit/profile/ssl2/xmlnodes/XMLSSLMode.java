/*
 * SSLMODE element whose index and channel count are held as unparsed strings. Its channels are
 * SSLCHANNEL children listed inline in channelList, which is null until assigned.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("SSLMODE")
@Keep
public class XMLSSLMode {
    @XStreamAsAttribute public String SSLMODEINDEX;
    @XStreamAsAttribute public String SSLNBCHANNEL;
    @XStreamImplicit(itemFieldName = "SSLCHANNEL") public List<XMLSSLChannel> channelList;
}

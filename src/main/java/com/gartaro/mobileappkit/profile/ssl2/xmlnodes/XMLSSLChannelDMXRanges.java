/*
 * SSLCHANNELDMXRANGES element holding a SSLCHANNELNBRANGE count attribute and its
 * SSLCHANNELDMXRANGE children inline. rangeList has no initializer, so callers must handle null.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("SSLCHANNELDMXRANGES")
@Keep
public class XMLSSLChannelDMXRanges {

    @XStreamAsAttribute
    public int SSLCHANNELNBRANGE;

    @XStreamImplicit(itemFieldName = "SSLCHANNELDMXRANGE")
    public List<XMLSSLChannelDMXRange> rangeList;

}

/*
 * SSLCHANNELDMXRANGE element with min, max and index attributes. All three are Integer, so each
 * may be null and needs a check before unboxing.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("SSLCHANNELDMXRANGE")
@Keep
public class XMLSSLChannelDMXRange {
    @XStreamAsAttribute public Integer SSLCHANNELRANGEMIN;
    @XStreamAsAttribute public Integer SSLCHANNELRANGEMAX;
    @XStreamAsAttribute public Integer SSLCHANNELRANGEINDEX;
}

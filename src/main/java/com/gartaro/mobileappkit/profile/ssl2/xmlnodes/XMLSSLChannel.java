/*
 * Maps one SSLCHANNEL element. Scalar fields are attributes, and SSLBEAMS and SSLCHANNELDMXRANGES
 * are single nested children. presetsList gathers any number of SSLPRESETS elements placed
 * straight inside the channel.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * Part of SSL2 Structure definition
 */
@XStreamAlias("SSLCHANNEL")
@Keep
public class XMLSSLChannel {
    @XStreamAsAttribute public String SSLCHANNELNAME;
    @XStreamAsAttribute public int SSLCHANNELTYPE;
    /**
     * Kept as text rather than a number, so callers must parse it themselves.
     */
    @XStreamAsAttribute public String SSLCHANNELTYPEINDEX;
    @XStreamAsAttribute public String SSLCHANNELICON;
    /**
     * Wrapper types can hold null, so check before unboxing; unboxing a null throws
     * NullPointerException.
     */
    @XStreamAsAttribute public Integer SSLCHANNELMSB;
    @XStreamAsAttribute public Integer SSLCHANNELLSB;
    @XStreamAsAttribute public String SSLCHANNEL2PRESETS;
    @XStreamAsAttribute public Integer SSLCHANNELCOLORMIN;
    @XStreamAsAttribute public Integer SSLCHANNELCOLORMAX;
    @XStreamAsAttribute public Integer SSLCHANNEL16BITSINDEX;

    public XMLSSLChannelBeams SSLBEAMS;
    @XStreamImplicit(itemFieldName = "SSLPRESETS") public List<XMLSSLPresets> presetsList;
    public XMLSSLChannelDMXRanges SSLCHANNELDMXRANGES;
}

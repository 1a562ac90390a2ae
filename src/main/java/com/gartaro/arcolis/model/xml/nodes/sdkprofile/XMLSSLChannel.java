/*
 * One SSLCHANNEL element. The constructor copies nine values that XStream writes as attributes.
 * SSLPRESETS is written as a nested child element holding this channel's presets, which are filled
 * afterwards through its add method.
 */
package com.gartaro.arcolis.model.xml.nodes.sdkprofile;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("SSLCHANNEL")
@Keep
public class XMLSSLChannel {

    /**
     * Starts empty rather than null, so callers can add presets right away; its SSLNBPRESET
     * attribute tracks the count.
     */
    public XMLSSLPresets SSLPRESETS = new XMLSSLPresets(); //<SSLPRESETS SSLNBPRESET="...">

    @XStreamAsAttribute
    public int SSLCHANNELTYPE;

    @XStreamAsAttribute
    public String SSLCHANNELNAME;

    @XStreamAsAttribute
    public int SSLCHANNELTYPEINDEX;

    @XStreamAsAttribute
    public String SSLCHANNELICON;

    @XStreamAsAttribute
    public short SSLCHANNELMSB;

    @XStreamAsAttribute
    public short SSLCHANNELLSB;

    @XStreamAsAttribute
    public int SSLCHANNEL2PRESETS;

    /**
     * Integer rather than int, so a null color bound writes no attribute at all, whereas every
     * primitive field is always written.
     */
    @XStreamAsAttribute
    public Integer SSLCHANNELCOLORMIN;

    @XStreamAsAttribute
    public Integer SSLCHANNELCOLORMAX;

    public XMLSSLChannel(int SSLCHANNELTYPE,String SSLCHANNELNAME,int SSLCHANNELTYPEINDEX,String SSLCHANNELICON,short SSLCHANNELMSB,short SSLCHANNELLSB,int SSLCHANNEL2PRESETS,Integer SSLCHANNELCOLORMIN,Integer SSLCHANNELCOLORMAX) {
        this.SSLCHANNELTYPE=SSLCHANNELTYPE;
        this.SSLCHANNELNAME=SSLCHANNELNAME;
        this.SSLCHANNELTYPEINDEX=SSLCHANNELTYPEINDEX;
        this.SSLCHANNELICON=SSLCHANNELICON;
        this.SSLCHANNELMSB=SSLCHANNELMSB;
        this.SSLCHANNELLSB=SSLCHANNELLSB;
        this.SSLCHANNEL2PRESETS=SSLCHANNEL2PRESETS;
        this.SSLCHANNELCOLORMIN=SSLCHANNELCOLORMIN;
        this.SSLCHANNELCOLORMAX=SSLCHANNELCOLORMAX;


    }
}

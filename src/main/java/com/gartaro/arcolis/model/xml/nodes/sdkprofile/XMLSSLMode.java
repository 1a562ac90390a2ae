/*
 * SSLMODE element that holds its channels as repeated SSLCHANNEL children with no wrapper element,
 * plus an index and a channel count written as attributes.
 */
package com.gartaro.arcolis.model.xml.nodes.sdkprofile;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("SSLMODE")
@Keep
public class XMLSSLMode {

    @XStreamImplicit(itemFieldName = "SSLCHANNEL") //<SSLCHANNEL ....
    public ArrayList<XMLSSLChannel> channelList = new ArrayList<>();

    @XStreamAsAttribute
    public int SSLMODEINDEX; // <SSLMODE SSLMODEINDEX="0" SSLNBCHANNEL="0" />

    @XStreamAsAttribute
    public int SSLNBCHANNEL = 0; // number of channels in channelList

    public XMLSSLMode(int default_SSLMODEINDEX)
    {
        this.SSLMODEINDEX = default_SSLMODEINDEX;
    }

    /**
     * Appending here keeps SSLNBCHANNEL equal to the list size, so two calls give 2; adding
     * straight to channelList leaves the count stale.
     */
    public void add(XMLSSLChannel c)
    {
        this.channelList.add(c);
        this.SSLNBCHANNEL=channelList.size();
    }


}

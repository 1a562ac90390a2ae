/*
 * Pairs a zone index attribute with the Zone child element inside each item of the Zones list.
 */
package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("item")
@Keep
public class XMLShowZonesItem {
    @Keep @XStreamAsAttribute public int index;
    @Keep @XStreamAlias("Zone")
    public XMLShowZone zone;
}

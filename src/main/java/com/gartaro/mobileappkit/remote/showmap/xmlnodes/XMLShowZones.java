/*
 * Holds the zone list: a count attribute and one item child per zone, gathered into zonesItems
 * with no wrapper element.
 */
package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("Zones")
@Keep
public class XMLShowZones {
    @Keep @XStreamAsAttribute public int count;
    @Keep @XStreamImplicit(itemFieldName="item")
    public List<XMLShowZonesItem> zonesItems;
}

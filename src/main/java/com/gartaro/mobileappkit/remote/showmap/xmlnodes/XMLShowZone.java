/*
 * Maps a Zone element, which carries only its name as an attribute.
 */
package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("Zone")
@Keep
public class XMLShowZone {
    @Keep @XStreamAsAttribute public String name;
}

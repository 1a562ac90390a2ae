/*
 * Maps the synchronisation child of a Page, whose single enabled attribute is kept as text rather
 * than a boolean.
 */
package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("PageSync")
@Keep
public class XMLShowPageSync {
    @Keep @XStreamAsAttribute public String enabled;
}

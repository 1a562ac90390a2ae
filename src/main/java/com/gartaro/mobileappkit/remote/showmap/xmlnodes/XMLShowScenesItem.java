/*
 * Pairs a scene index attribute with the Scene child element inside each item of the Scenes list.
 */
package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("item")
@Keep
public class XMLShowScenesItem {
    @Keep @XStreamAsAttribute public int index;
    @Keep @XStreamAlias("Scene")
    public XMLShowScene scene;
}

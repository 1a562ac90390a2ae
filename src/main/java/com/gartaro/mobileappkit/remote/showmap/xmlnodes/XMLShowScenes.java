/*
 * Holds the scene list under Scenes: a count attribute and one item child per scene, read straight
 * into the list. With no item children, the list stays null.
 */
package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("Scenes")
@Keep
public class XMLShowScenes {
    @Keep @XStreamAsAttribute public int count;
    @Keep @XStreamImplicit(itemFieldName="item")
    public List<XMLShowScenesItem> scenesItems;
}

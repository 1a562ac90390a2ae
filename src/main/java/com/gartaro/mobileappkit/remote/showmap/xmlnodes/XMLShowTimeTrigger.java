/*
 * Describes one timed action: type is an attribute, while hour, minute and scene are child
 * elements with int values.
 */
package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("TimeTrigger")
@Keep
public class XMLShowTimeTrigger {
    @Keep @XStreamAsAttribute public String type;
    public int hour;
    public int minute;
    public int scene;

}

/*
 * Holds the time trigger list together with a count attribute.
 */
package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("TimeTriggers")
@Keep
public class XMLShowTimeTriggers {
    @Keep @XStreamAsAttribute public int count;
    /**
     * Items are read from timeTrigger children, not TimeTrigger as the item class alias says,
     * because the implicit item name takes precedence.
     */
    @Keep @XStreamImplicit(itemFieldName="timeTrigger")
    public List<XMLShowTimeTrigger> TimeTriggerItems;
}

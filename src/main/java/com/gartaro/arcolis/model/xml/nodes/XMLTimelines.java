/*
 * Collects XMLTimeline entries as direct DASTLTIMELINE children of a DASTLTIMELINES element and
 * keeps DASTLNB equal to the list size.
 */
package com.gartaro.arcolis.model.xml.nodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@Keep
@XStreamAlias("DASTLTIMELINES")
public class XMLTimelines {

    // ------------------------
    // region Class members
    // ------------------------
    @XStreamAsAttribute public int DASTLNB = 0;
    @XStreamImplicit(itemFieldName = "DASTLTIMELINE")
    public ArrayList<XMLTimeline> timelineList = new ArrayList<>();
    // endregion

    // ------------------------
    // region Methods
    // ------------------------
    public void add(XMLTimeline timeline) {
        timelineList.add(timeline);
        // Appending then re-reading the size means a duplicate timeline is counted twice, since
        // the list does not check for repeats.
        DASTLNB = timelineList.size();
    }
    // endregion
}

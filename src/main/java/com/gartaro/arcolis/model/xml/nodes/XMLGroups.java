/*
 * Collects XMLGroup entries as direct DASTLGROUP children of a DASTLGROUPS element, with DASTLNB
 * holding how many groups it has.
 */
package com.gartaro.arcolis.model.xml.nodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@Keep
@XStreamAlias("DASTLGROUPS")
public class XMLGroups {

    // ------------------------
    // region Class members
    // ------------------------
    @XStreamAsAttribute public int DASTLNB = 0;
    @XStreamImplicit(itemFieldName = "DASTLGROUP")
    public ArrayList<XMLGroup> groupList = new ArrayList<>();
    // endregion

    // ------------------------
    // region Methods
    // ------------------------
    public void add(XMLGroup group) {
        groupList.add(group);
        // The count is taken from the list after the append, so an empty container reaches 1 on
        // its first add.
        DASTLNB = groupList.size();
    }
    // endregion
}

/*
 * Collects XMLZone entries as direct DASTLZONE children of a DASTLZONES element, the container
 * XMLProjectDLMFile creates for its zones.
 */
package com.gartaro.arcolis.model.xml.nodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@Keep
@XStreamAlias("DASTLZONES")
public class XMLZones {

    // ------------------------
    // region Class members
    // ------------------------
    @XStreamAsAttribute public int DASTLNB = 0;
    @XStreamImplicit(itemFieldName = "DASTLZONE")
    public ArrayList<XMLZone> zoneList = new ArrayList<>();
    // endregion

    // ------------------------
    // region Methods
    // ------------------------
    public void add(XMLZone zone) {
        zoneList.add(zone);
        // DASTLNB is reset from the list size after each append, so it matches the zones written
        // only while every zone goes through add.
        DASTLNB = zoneList.size();
    }
    // endregion
}

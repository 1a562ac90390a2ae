/*
 * Names a fixture group as a DASTLGROUP element with a DASTLNAME attribute and lists its fixtures
 * as direct FIXTURE children. Unlike the list containers here it keeps no DASTLNB count, so add
 * only appends.
 */
package com.gartaro.arcolis.model.xml.nodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@Keep
@XStreamAlias("DASTLGROUP")
public class XMLGroup {

    // ------------------------
    // region Class members
    // ------------------------
    @XStreamAsAttribute public String DASTLNAME;
    /**
     * The same XMLFixture type is used in XMLFixtures, so a group entry is written with the same
     * FIXTURE attributes.
     */
    @XStreamImplicit(itemFieldName = "FIXTURE")
    public ArrayList<XMLFixture> fixtureList = new ArrayList<>();
    // endregion

    // ------------------------
    // region Constructors
    // ------------------------
    public XMLGroup(String groupName) {
        DASTLNAME = groupName;
    }
    // endregion

    // ------------------------
    // region Methods
    // ------------------------
    public void add(XMLFixture fixture) {
        fixtureList.add(fixture);
    }
    // endregion
}

/*
 * Collects XMLFixture entries as direct FIXTURE children of a FIXTURES element and keeps DASTLNB
 * equal to the list size.
 */
package com.gartaro.arcolis.model.xml.nodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@Keep
@XStreamAlias("FIXTURES")
public class XMLFixtures {

    // ------------------------
    // region Class members
    // ------------------------
    @XStreamAsAttribute public int DASTLNB = 0;
    @XStreamImplicit(itemFieldName = "FIXTURE")
    public ArrayList<XMLFixture> fixtureList = new ArrayList<>();
    // endregion

    // ------------------------
    // region Methods
    // ------------------------
    public int add(XMLFixture fixture) {
        fixtureList.add(fixture);
        DASTLNB = fixtureList.size();
        // Returns the count after appending, so with one fixture already held it returns 2;
        // XMLPatch copies this value into its own DASTLNB.
        return DASTLNB;
    }
    // endregion
}

/*
 * Collects XMLBeam entries under a DASTLBEAMS element, writing each as a direct DASTLBEAM child,
 * and keeps the DASTLNB attribute equal to the list length.
 */
package com.gartaro.arcolis.model.xml.nodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@Keep
@XStreamAlias("DASTLBEAMS")
public class XMLBeams {

    // ------------------------
    // region Class members
    // ------------------------
    @XStreamAsAttribute public int DASTLNB = 0;
    @XStreamImplicit(itemFieldName = "DASTLBEAM")
    public ArrayList<XMLBeam> beamList = new ArrayList<>();
    // endregion

    // ------------------------
    // region Methods
    // ------------------------
    public void add(XMLBeam beam) {
        beamList.add(beam);
        // DASTLNB is refreshed after each add, so two calls leave it at 2; appending to the public
        // list directly skips this update.
        DASTLNB = beamList.size();
    }
    // endregion
}

/*
 * Describes one beam as a DASTLBEAM element whose only content is its DASTLUID attribute; XMLBeams
 * gathers these entries.
 */
package com.gartaro.arcolis.model.xml.nodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@Keep
@XStreamAlias("DASTLBEAM")
public class XMLBeam {

    // ------------------------
    // region Class members
    // ------------------------
    @XStreamAsAttribute public String DASTLUID;
    // endregion

    // ------------------------
    // region Constructors
    // ------------------------
    public XMLBeam(String uid) {
        DASTLUID = uid;
    }
    // endregion
}

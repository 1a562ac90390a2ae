/*
 * Collects XMLPatch entries as direct PATCH children of a PATCHES element and keeps DASTLNB in
 * step with the list.
 */
package com.gartaro.arcolis.model.xml.nodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@Keep
@XStreamAlias("PATCHES")
public class XMLPatches {

    // ------------------------
    // region Class members
    // ------------------------
    @XStreamAsAttribute public int DASTLNB = 0;
    @XStreamImplicit(itemFieldName = "PATCH")
    public ArrayList<XMLPatch> patchList = new ArrayList<>();
    // endregion

    // ------------------------
    // region Methods
    // ------------------------
    public void add(XMLPatch patch) {
        patchList.add(patch);
        // This counts patches, not fixtures: two patches with five fixtures each give DASTLNB 2
        // here.
        DASTLNB = patchList.size();
    }
    // endregion
}

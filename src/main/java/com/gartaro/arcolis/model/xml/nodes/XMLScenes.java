/*
 * Collects XMLScene entries as direct DASTLSCENE children of a DASTLSCENES element, with DASTLNB
 * holding the scene count.
 */
package com.gartaro.arcolis.model.xml.nodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@Keep
@XStreamAlias("DASTLSCENES")
public class XMLScenes {

    // ------------------------
    // region Class members
    // ------------------------
    @XStreamAsAttribute public int DASTLNB = 0;
    @XStreamImplicit(itemFieldName = "DASTLSCENE")
    public ArrayList<XMLScene> sceneList = new ArrayList<>();
    // endregion

    // ------------------------
    // region Methods
    // ------------------------
    public void add(XMLScene scene) {
        sceneList.add(scene);
        // DASTLNB follows the list only through this method; adding to sceneList directly leaves
        // the attribute at its old value.
        DASTLNB = sceneList.size();
    }
    // endregion
}

/*
 * Describes one zone as a DASTLZONE element with identity, name and colour attributes, holding
 * three containers for its fixtures, groups and scenes.
 */
package com.gartaro.arcolis.model.xml.nodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@Keep
@XStreamAlias("DASTLZONE")
public class XMLZone {

    // ------------------------
    // region Class members
    // ------------------------
    @XStreamAsAttribute public String DASTLUID, DASTLNAME, DASTLCOLOR;
    /**
     * All three containers exist from construction and start empty, each with DASTLNB 0.
     */
    public XMLFixtures FIXTURES = new XMLFixtures();
    public XMLGroups DASTLGROUPS = new XMLGroups();
    public XMLScenes DASTLSCENES = new XMLScenes();
    // endregion

    // ------------------------
    // region Constructors
    // ------------------------
    public XMLZone(String uid, String name, String color) {
        DASTLUID = uid;
        DASTLNAME = name;
        DASTLCOLOR = color;
    }
    // endregion
}

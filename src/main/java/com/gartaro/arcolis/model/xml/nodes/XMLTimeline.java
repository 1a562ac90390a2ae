/*
 * Describes one timeline as a DASTLTIMELINE element with a DASTLUID attribute, a nested beam list
 * that starts empty, and one effect element given to the constructor.
 */
package com.gartaro.arcolis.model.xml.nodes;

import androidx.annotation.Keep;

import com.gartaro.arcolis.model.xml.nodes.effect.XMLEffect;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@Keep
@XStreamAlias("DASTLTIMELINE")
public class XMLTimeline {

    // ------------------------
    // region Class members
    // ------------------------
    @XStreamAsAttribute public String DASTLUID;
    /**
     * Beams are added through DASTLBEAMS.add after construction.
     */
    public XMLBeams DASTLBEAMS = new XMLBeams();
    public XMLEffect DASTLEFFECT;
    // endregion

    // ------------------------
    // region Constructors
    // ------------------------
    public XMLTimeline(String uid, XMLEffect effect) {
        DASTLUID = uid;
        DASTLEFFECT = effect;
    }
    // endregion
}

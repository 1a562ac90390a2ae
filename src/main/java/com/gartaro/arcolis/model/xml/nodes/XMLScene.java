/*
 * Describes one scene as a DASTLSCENE element, with identity, loop, port, jump target and
 * standalone flag as attributes, and nested calendar trigger and timeline containers that start
 * empty and are filled through their own add methods.
 */
package com.gartaro.arcolis.model.xml.nodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@Keep
@XStreamAlias("DASTLSCENE")
public class XMLScene {

    // ------------------------
    // region Class members
    // ------------------------
    @XStreamAsAttribute public String DASTLUID, DASTLNAME;
    @XStreamAsAttribute public int DASTLLOOP, DASTLPORT, DASTLJUMPTO;
    @XStreamAsAttribute public boolean DASTLWRITETOSTANDALONE;
    /**
     * Both containers are created with the scene, so callers can add to DASTLCALTRIGGERS and
     * DASTLTIMELINES without a null check.
     */
    public XMLCalendarTriggers DASTLCALTRIGGERS = new XMLCalendarTriggers();
    public XMLTimelines DASTLTIMELINES = new XMLTimelines();
    // endregion

    // ------------------------
    // region Constructors
    // ------------------------
    public XMLScene(String scdUID, String name, int loop, int port, int jumpTo, boolean writeToStandalone) {
        this.DASTLUID = scdUID;
        this.DASTLNAME = name;
        this.DASTLLOOP = loop;
        this.DASTLPORT = port;
        this.DASTLJUMPTO = jumpTo;
        this.DASTLWRITETOSTANDALONE = writeToStandalone;
    }
    // endregion
}

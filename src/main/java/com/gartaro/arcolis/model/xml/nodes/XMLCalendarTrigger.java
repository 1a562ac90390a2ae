/*
 * Holds one calendar trigger as a DASTLCALTRIGGER element whose values are all attributes, filled
 * once by the constructor.
 */
package com.gartaro.arcolis.model.xml.nodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@Keep
@XStreamAlias("DASTLCALTRIGGER")
public class XMLCalendarTrigger {

    // ------------------------
    // region Class members
    // ------------------------
    @XStreamAsAttribute public int DASTLTYPE;
    /**
     * The type, time and date type are primitives, so they are always written; the boxed fields
     * after them may be null.
     */
    @XStreamAsAttribute public long DASTLTIME;
    @XStreamAsAttribute public int DASTLDATETYPE;
    /**
     * A null in any boxed field is left out of the written element, so optional date, range and
     * repeat values only appear when given.
     */
    @XStreamAsAttribute public Integer DASTLDATEPARAM1;
    @XStreamAsAttribute public Integer DASTLDATEPARAM2;
    @XStreamAsAttribute public Integer DASTLSTARTMONTH;
    @XStreamAsAttribute public Integer DASTLSTARTDAY;
    @XStreamAsAttribute public Integer DASTLENDMONTH;
    @XStreamAsAttribute public Integer DASTLENDDAY;
    @XStreamAsAttribute public Long DASTLREPEATINGINTERVAL;
    @XStreamAsAttribute public Long DASTLREPEATINGSTOP;
    // endregion

    // ------------------------
    // region Constructors
    // ------------------------
    public XMLCalendarTrigger(int dastltype, long dastltime, int dastldatetype, Integer dastldateparam1, Integer dastldateparam2, Integer dastlstartmonth, Integer dastlstartday, Integer dastlendmonth, Integer dastlendday, Long dastlrepeatinginterval, Long dastlrepeatingstop) {
        // Each argument goes to the field of the same name, so callers must keep the
        // eleven-argument order; swapping start and end month still compiles.
        DASTLTYPE = dastltype;
        DASTLTIME = dastltime;
        DASTLDATETYPE = dastldatetype;
        DASTLDATEPARAM1 = dastldateparam1;
        DASTLDATEPARAM2 = dastldateparam2;
        DASTLSTARTMONTH = dastlstartmonth;
        DASTLSTARTDAY = dastlstartday;
        DASTLENDMONTH = dastlendmonth;
        DASTLENDDAY = dastlendday;
        DASTLREPEATINGINTERVAL = dastlrepeatinginterval;
        DASTLREPEATINGSTOP = dastlrepeatingstop;
    }
    // endregion
}

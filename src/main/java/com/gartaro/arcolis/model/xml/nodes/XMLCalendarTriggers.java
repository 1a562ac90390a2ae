/*
 * Gathers XMLCalendarTrigger entries under a DASTLCALTRIGGERS element, writing each as a direct
 * DASTLCALTRIGGER child with no wrapper list element, and keeps DASTLNB equal to the number held.
 */
package com.gartaro.arcolis.model.xml.nodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@Keep
@XStreamAlias("DASTLCALTRIGGERS")
public class XMLCalendarTriggers {

    // ------------------------
    // region Class members
    // ------------------------
    @XStreamAsAttribute public int DASTLNB = 0;
    @XStreamImplicit(itemFieldName = "DASTLCALTRIGGER")
    public ArrayList<XMLCalendarTrigger> calendarTriggerList = new ArrayList<>();
    // endregion

    // ------------------------
    // region Methods
    // ------------------------
    public void add(XMLCalendarTrigger calendarTrigger) {
        calendarTriggerList.add(calendarTrigger);
        // The count is reset from the list size after each append, so it stays correct only while
        // additions go through this method.
        DASTLNB = calendarTriggerList.size();
    }
    // endregion
}

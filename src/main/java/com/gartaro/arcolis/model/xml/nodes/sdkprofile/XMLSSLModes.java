/*
 * SSLMODES element that lists modes as repeated SSLMODE children, with SSLNBMODE as a count
 * attribute.
 */
package com.gartaro.arcolis.model.xml.nodes.sdkprofile;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("SSLMODES")
@Keep
public class XMLSSLModes {

    @XStreamImplicit(itemFieldName = "SSLMODE") //<SSLMODE ....
    public ArrayList<XMLSSLMode> modeList = new ArrayList<XMLSSLMode>();

    @XStreamAsAttribute
    public int SSLNBMODE = 0; // number of modes in modeList

    /**
     * On an empty list it creates mode 0 and sets SSLNBMODE to 1 before returning it, so repeat
     * calls share that same mode.
     */
    public XMLSSLMode getFirstMode() {
        if (modeList.size()<1)
        {
            modeList.add(new XMLSSLMode(0));
            SSLNBMODE = modeList.size();
        }

        return modeList.get(0);
    }
}

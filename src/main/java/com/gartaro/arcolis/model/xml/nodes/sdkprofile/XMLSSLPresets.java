/*
 * SSLPRESETS element that holds presets as repeated SSLPRESET children directly inside it, with
 * SSLNBPRESET as a count attribute.
 */
package com.gartaro.arcolis.model.xml.nodes.sdkprofile;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("SSLPRESETS")
@Keep
public class XMLSSLPresets {

    @XStreamImplicit(itemFieldName = "SSLPRESET")
    public ArrayList<XMLSSLPreset> presetList = new ArrayList<>();

    @XStreamAsAttribute
    public int SSLNBPRESET = 0; // number of presets in presetList

    /**
     * Keeps SSLNBPRESET equal to the list size after each append; direct changes to presetList
     * skip that update.
     */
    public void add(XMLSSLPreset p)
    {
        this.presetList.add(p);
        this.SSLNBPRESET=presetList.size();
    }


}

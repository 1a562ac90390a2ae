/*
 * SSLPRESETS element with an int SSLNBPRESET count attribute and SSLPRESET children inline in
 * presetList, which is null until assigned.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("SSLPRESETS")
@Keep
public class XMLSSLPresets {

    @XStreamAsAttribute public int SSLNBPRESET;
    @XStreamImplicit(itemFieldName = "SSLPRESET") public List<XMLSSLPreset> presetList;

}

/*
 * SSLMODES element with an int SSLNBMODE attribute and the SSLMODE children inline in modeList.
 * The count is stored as given, not derived from the list.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("SSLMODES")
@Keep
public class XMLSSLModes {
    @XStreamAsAttribute
    public int SSLNBMODE;
    @XStreamImplicit(itemFieldName = "SSLMODE")
    public List<XMLSSLMode> modeList;
}

/*
 * Holds an SSLBEAMS element: a beam count attribute and its SSLBEAM children.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("SSLBEAMS")
@Keep
public class XMLSSLPropertiesBeams {
    @Keep @XStreamAsAttribute public int SSLNBBEAMS;
    /**
     * Implicit means SSLBEAM children become list items directly, with no wrapper element;
     * SSLNBBEAMS is stored as given, not counted from this list.
     */
    @Keep @XStreamImplicit(itemFieldName="SSLBEAM")
    public List<XMLSSLPropertiesBeam> beamList;
}

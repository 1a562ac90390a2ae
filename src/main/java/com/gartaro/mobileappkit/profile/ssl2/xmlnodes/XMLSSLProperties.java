/*
 * Maps an SSLPROPERTIES XML element onto public fields that XStream fills by reflection. Nearly
 * every value is an attribute kept as raw text, and any conversion is left to the caller. SSLBEAMS
 * is the only nested element, and it carries the beam list.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("SSLPROPERTIES")
@Keep
public class XMLSSLProperties {

    @Keep @XStreamAsAttribute public String SSLTYPEDRAW;
    @Keep @XStreamAsAttribute public String SSLSIZEX;
    @Keep @XStreamAsAttribute public String SSLSIZEY;
    @Keep @XStreamAsAttribute public String SSLSIZEZ;
    @Keep @XStreamAsAttribute public String SSLICON;
    @Keep @XStreamAsAttribute public String SSLLAMPTYPE;
    @Keep @XStreamAsAttribute public String SSLLAMPTEMP;
    @Keep @XStreamAsAttribute public String SSLLAMPLIFE;
    @Keep @XStreamAsAttribute public String SSLLAMPLUX;
    @Keep @XStreamAsAttribute public String SSLLAMPPOWER;
    @Keep @XStreamAsAttribute public String SSLBEAMOPENING2;
    @Keep @XStreamAsAttribute public String SSLBEAMOPENING;
    @Keep @XStreamAsAttribute public String SSLCOLOR;
    @Keep @XStreamAsAttribute public String SSLWEIGHT;
    @Keep @XStreamAsAttribute public String SSLLAMPREF;
    @Keep @XStreamAsAttribute public String SSLAMPLIPAN;
    @Keep @XStreamAsAttribute public String SSLINVPAN;
    @Keep @XStreamAsAttribute public String SSLTIMEPAN;
    @Keep @XStreamAsAttribute public String SSLAMPLITILT;
    @Keep @XStreamAsAttribute public String SSLINVTILT;
    @Keep @XStreamAsAttribute public String SSLTIMETILT;
    @Keep @XStreamAsAttribute public String SSLPANCENTER;
    @Keep @XStreamAsAttribute public String SSLTILTCENTER;

    @Keep @XStreamAsAttribute public String SSLFIXTFAMILY; //Manufact Family
    /**
     * Unlike its neighbours this is parsed as a number, so a non-numeric attribute fails
     * conversion, and a missing one leaves it null.
     */
    @Keep @XStreamAsAttribute public Integer SSLFIXTTYPE; //Fixture type id
    @Keep @XStreamAsAttribute public String SSLRDMFIXTUREID; //RDM Device ID
    @Keep @XStreamAsAttribute public String SSLRDMFIXTURENAME; //RDM Device Name
    @Keep @XStreamAsAttribute public String SSLRDMMANUFACTURERNAME; //RDM Manufacturer Name
    @Keep @XStreamAsAttribute public String SSLRDMMANUFACTURERID; //RDM Manufacturer ID

    @Keep @XStreamAsAttribute public String SSLCREATOR;

    @Keep @XStreamAsAttribute public String SSL3DOBJECTFILE;
    @Keep @XStreamAsAttribute public String SSL3DOBJECTFILE2;

    /**
     * Having no attribute annotation, it is read and written as a child element named after the
     * field.
     */
    @Keep public XMLSSLPropertiesBeams SSLBEAMS;
    @Keep @XStreamAsAttribute public String SSLBEAMTYPE;

}

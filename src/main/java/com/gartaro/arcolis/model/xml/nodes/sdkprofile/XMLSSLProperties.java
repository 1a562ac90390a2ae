/*
 * Holds the SSLPROPERTIES attributes of a library. Each field is pre-set to a default, so a newly
 * built library writes a complete attribute set without any assignments. Every field is an
 * attribute, and none produces a child element. The trailing comments show the attribute text each
 * default produces.
 */
package com.gartaro.arcolis.model.xml.nodes.sdkprofile;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("SSLPROPERTIES")
@Keep
public class XMLSSLProperties {

    @XStreamAsAttribute
    public int SSLFIXTFAMILY = 1;			//SSLFIXTFAMILY="1"

    @XStreamAsAttribute
    public int SSLFIXTTYPE = 6;				//SSLFIXTTYPE="6"

    @XStreamAsAttribute
    public int SSLSIZEX = 25;				//SSLSIZEX="25"

    @XStreamAsAttribute
    public int SSLSIZEY = 2;				//SSLSIZEY="2"

    @XStreamAsAttribute
    public int SSLSIZEZ = 25;				//SSLSIZEZ="25"

    @XStreamAsAttribute
    public int SSLWEIGHT = 0;				//SSLWEIGHT="0"

    @XStreamAsAttribute
    public int SSLBEAMOPENING = 16;		//SSLBEAMOPENING="16"

    @XStreamAsAttribute
    public int SSLBEAMOPENING2 = 60;		//SSLBEAMOPENING2="60"

    @XStreamAsAttribute
    public int SSLAMPLIPAN = 360;			//SSLAMPLIPAN="360"

    @XStreamAsAttribute
    public int SSLAMPLITILT = 220;			//SSLAMPLITILT="220"

    @XStreamAsAttribute
    public int SSLTIMEPAN = 1000;			//SSLTIMEPAN="1000"

    @XStreamAsAttribute
    public int SSLTIMETILT = 1000;			//SSLTIMETILT="1000"

    @XStreamAsAttribute
    public int SSLPANCENTER = 127;			//SSLPANCENTER="127"

    @XStreamAsAttribute
    public int SSLTILTCENTER = 127;		//SSLTILTCENTER="127"

    @XStreamAsAttribute
    public int SSLLAMPPOWER = 0;			//SSLLAMPPOWER="0"

    /**
     * Negative defaults such as -1 are written as given; nothing in this class limits the range of
     * any field.
     */
    @XStreamAsAttribute
    public int SSLLAMPLUX = -1;				//SSLLAMPLUX="-1"

    @XStreamAsAttribute
    public int SSLLAMPLIFE = -1;			//SSLLAMPLIFE="-1"

    @XStreamAsAttribute
    public int SSLLAMPTEMP = 7000;			//SSLLAMPTEMP="7000"

    @XStreamAsAttribute
    public String SSLLAMPTYPE = "LED";		//SSLLAMPTYPE="LED"

    @XStreamAsAttribute
    public String SSLLAMPREF = "";			//SSLLAMPREF=""

    @XStreamAsAttribute
    public short SSLBEAMTYPE = 0;			//SSLBEAMTYPE="0"

    /**
     * Uses forward slashes, while SSL3DOBJECTFILE uses a backslash; each value is written exactly
     * as stored.
     */
    @XStreamAsAttribute
    public String SSLICON = "ScanLibrary/icon/Fixtures/_Generic/Panel.ico";

    /**
     * The Java escape makes this a single backslash, so the written value is Head\Head.x1.
     */
    @XStreamAsAttribute
    public String SSL3DOBJECTFILE = "Head\\Head.x1";

    @XStreamAsAttribute
    public String SSL3DOBJECTFILE2 = ":/FIXTURES/PANELS/PANEL";	//SSL3DOBJECTFILE2=":/FIXTURES/PANELS/PANEL"

    @XStreamAsAttribute
    public int SSLCOLOR = 255;				//SSLCOLOR="255"

    @XStreamAsAttribute
    public String SSLRDMMANUFACTURERNAME = "";//SSLRDMMANUFACTURERNAME=""

    /**
     * Declared long, unlike the int fields around it, so values above Integer.MAX_VALUE
     * (2147483647) fit.
     */
    @XStreamAsAttribute
    public long SSLRDMMANUFACTURERID = 0;	//SSLRDMMANUFACTURERID="0"

    @XStreamAsAttribute
    public String SSLRDMFIXTURENAME = "";	//SSLRDMFIXTURENAME=""

    @XStreamAsAttribute
    public long SSLRDMFIXTUREID = 0;		//SSLRDMFIXTUREID="0"

    @XStreamAsAttribute
    public int SSLTYPEDRAW = -1;			//SSLTYPEDRAW="-1"

    @XStreamAsAttribute
    public int SSLINVPAN = 0;				//SSLINVPAN="0"

    @XStreamAsAttribute
    public int SSLINVTILT = 0;				//SSLINVTILT="0"

    /**
     * String defaults such as this one are written whenever they are non-null; assigning null
     * drops the attribute from the output.
     */
    @XStreamAsAttribute
    public String SSLCREATOR = "Unknown";

}

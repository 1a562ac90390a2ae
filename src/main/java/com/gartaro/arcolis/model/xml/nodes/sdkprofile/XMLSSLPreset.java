/*
 * One SSLPRESET element whose twelve fields are all written as attributes. The constructor copies
 * its arguments in declaration order, and the result is ready to pass to XMLSSLPresets.add.
 */
package com.gartaro.arcolis.model.xml.nodes.sdkprofile;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("SSLPRESET")
@Keep
public class XMLSSLPreset {

    @XStreamAsAttribute
    public int SSLPRESETTYPE;

    @XStreamAsAttribute
    public String SSLPRESETNAME;

    @XStreamAsAttribute
    public String SSLPRESETICON;

    @XStreamAsAttribute
    public short SSLPRESETDMXSTART;

    @XStreamAsAttribute
    public short SSLPRESETDMXEND;

    @XStreamAsAttribute
    public short SSLPRESETDMXDEFAULT;

    /**
     * As a primitive boolean this is always written, as true or false.
     */
    @XStreamAsAttribute
    public boolean SSLPRESETSHOWDIMMER;

    @XStreamAsAttribute
    public String SSLPRESETID;

    @XStreamAsAttribute
    public int SSLPRESETDEFAULTPRESET;

    @XStreamAsAttribute
    public int SSLPRESETCOLOR;

    @XStreamAsAttribute
    public short SSLPRESETPARAMMIN;

    @XStreamAsAttribute
    public short SSLPRESETPARAMMAX;

    /**
     * Argument order matters because neighbouring parameters share types: three shorts for
     * SSLPRESETDMXSTART, SSLPRESETDMXEND and SSLPRESETDMXDEFAULT, two ints for the default preset
     * and color, and two shorts for the param bounds. A swap compiles without error and writes the
     * wrong attributes.
     */
    public XMLSSLPreset(int SSLPRESETTYPE,String SSLPRESETNAME,String SSLPRESETICON,short SSLPRESETDMXSTART,short SSLPRESETDMXEND,short SSLPRESETDMXDEFAULT, boolean SSLPRESETSHOWDIMMER,String SSLPRESETID, int SSLPRESETDEFAULTPRESET,int SSLPRESETCOLOR,short SSLPRESETPARAMMIN,short SSLPRESETPARAMMAX) {
        this.SSLPRESETTYPE=SSLPRESETTYPE;
        this.SSLPRESETNAME=SSLPRESETNAME;
        this.SSLPRESETICON=SSLPRESETICON;
        this.SSLPRESETDMXSTART=SSLPRESETDMXSTART;
        this.SSLPRESETDMXEND=SSLPRESETDMXEND;
        this.SSLPRESETDMXDEFAULT=SSLPRESETDMXDEFAULT;
        this.SSLPRESETSHOWDIMMER=SSLPRESETSHOWDIMMER;
        this.SSLPRESETID=SSLPRESETID;
        this.SSLPRESETDEFAULTPRESET=SSLPRESETDEFAULTPRESET;
        this.SSLPRESETCOLOR=SSLPRESETCOLOR;
        this.SSLPRESETPARAMMIN=SSLPRESETPARAMMIN;
        this.SSLPRESETPARAMMAX=SSLPRESETPARAMMAX;


    }


}

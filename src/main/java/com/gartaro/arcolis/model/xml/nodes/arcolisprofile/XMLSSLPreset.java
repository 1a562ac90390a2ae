/*
 * One preset of a channel, serialised by XStream as an SSLPRESET element that carries all twelve
 * values as attributes and has no child elements.
 */
package com.gartaro.arcolis.model.xml.nodes.arcolisprofile;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@Keep
@XStreamAlias("SSLPRESET")
public class XMLSSLPreset {

  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLPRESETTYPE;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public String SSLPRESETNAME;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public String SSLPRESETICON;
  /**
   * The three DMX values and the two param bounds are shorts, limited to -32768 through 32767; the
   * constructor takes them as short, so int arguments need an explicit cast.
   */
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public short SSLPRESETDMXSTART;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public short SSLPRESETDMXEND;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public short SSLPRESETDMXDEFAULT;
  /**
   * A boolean attribute is written as the text true or false.
   */
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public boolean SSLPRESETSHOWDIMMER;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public String SSLPRESETID;
  /**
   * XStream leaves null string fields out of the element rather than writing them empty.
   */
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public String SSLPRESETDEFAULTPRESET;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLPRESETCOLOR;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public short SSLPRESETPARAMMIN;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public short SSLPRESETPARAMMAX;


  /**
   * This is the only constructor, so every preset built in code takes all twelve values in this
   * order; nothing checks that the start is below the end or that the default lies between them.
   */
  public XMLSSLPreset(int SSLPRESETTYPE, String SSLPRESETNAME, String SSLPRESETICON,
                      short SSLPRESETDMXSTART, short SSLPRESETDMXEND, short SSLPRESETDMXDEFAULT,
                      boolean SSLPRESETSHOWDIMMER, String SSLPRESETID, String SSLPRESETDEFAULTPRESET,
                      int SSLPRESETCOLOR, short SSLPRESETPARAMMIN, short SSLPRESETPARAMMAX) {
    this.SSLPRESETTYPE = SSLPRESETTYPE;
    this.SSLPRESETNAME = SSLPRESETNAME;
    this.SSLPRESETICON = SSLPRESETICON;
    this.SSLPRESETDMXSTART = SSLPRESETDMXSTART;
    this.SSLPRESETDMXEND = SSLPRESETDMXEND;
    this.SSLPRESETDMXDEFAULT = SSLPRESETDMXDEFAULT;
    this.SSLPRESETSHOWDIMMER = SSLPRESETSHOWDIMMER;
    this.SSLPRESETID = SSLPRESETID;
    this.SSLPRESETDEFAULTPRESET = SSLPRESETDEFAULTPRESET;
    this.SSLPRESETCOLOR = SSLPRESETCOLOR;
    this.SSLPRESETPARAMMIN = SSLPRESETPARAMMIN;
    this.SSLPRESETPARAMMAX = SSLPRESETPARAMMAX;
  }

}

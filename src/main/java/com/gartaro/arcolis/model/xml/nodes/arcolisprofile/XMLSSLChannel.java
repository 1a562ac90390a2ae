/*
 * Holds one channel entry of a profile mode. XStream writes it as an SSLCHANNEL element: the nine
 * scalar fields become attributes and the preset collection becomes a nested child element.
 */
package com.gartaro.arcolis.model.xml.nodes.arcolisprofile;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@Keep
@XStreamAlias("SSLCHANNEL")
public class XMLSSLChannel {

  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLCHANNELTYPE;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public String SSLCHANNELNAME;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLCHANNELTYPEINDEX;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public String SSLCHANNELICON;
  /**
   * MSB and LSB are shorts, so each holds only -32768 to 32767 and is written as decimal text.
   */
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public short SSLCHANNELMSB;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public short SSLCHANNELLSB;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLCHANNEL2PRESETS;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public String SSLCHANNELCOLORMIN;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public String SSLCHANNELCOLORMAX;

  /**
   * Starts as an empty collection rather than null, so callers can add presets at once. It is not
   * an attribute, so it goes out as a nested SSLPRESETS child.
   */
  @SuppressWarnings("unused")
  public XMLSSLPresets SSLPRESETS = new XMLSSLPresets();


  public XMLSSLChannel(int SSLCHANNELTYPE, String SSLCHANNELNAME, int SSLCHANNELTYPEINDEX,
                       String SSLCHANNELICON, short SSLCHANNELMSB, short SSLCHANNELLSB,
                       int SSLCHANNEL2PRESETS, String SSLCHANNELCOLORMIN, String SSLCHANNELCOLORMAX) {
    this.SSLCHANNELTYPE = SSLCHANNELTYPE;
    this.SSLCHANNELNAME = SSLCHANNELNAME;
    this.SSLCHANNELTYPEINDEX = SSLCHANNELTYPEINDEX;
    this.SSLCHANNELICON = SSLCHANNELICON;
    this.SSLCHANNELMSB = SSLCHANNELMSB;
    this.SSLCHANNELLSB = SSLCHANNELLSB;
    this.SSLCHANNEL2PRESETS = SSLCHANNEL2PRESETS;
    this.SSLCHANNELCOLORMIN = SSLCHANNELCOLORMIN;
    this.SSLCHANNELCOLORMAX = SSLCHANNELCOLORMAX;
  }

}

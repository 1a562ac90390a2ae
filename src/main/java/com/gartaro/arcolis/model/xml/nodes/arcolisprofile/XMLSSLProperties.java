/*
 * Block of fixed profile properties, written as a single SSLPROPERTIES element made only of
 * attributes. Each field starts from a default, so a new library carries a complete set even if
 * the caller changes none of them.
 */
package com.gartaro.arcolis.model.xml.nodes.arcolisprofile;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Only the no-argument constructor exists, so values differ from the defaults only when a caller
 * assigns the public fields after construction.
 */
@Keep
@XStreamAlias("SSLPROPERTIES")
public class XMLSSLProperties {

  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLFIXTFAMILY = 0x01;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLFIXTTYPE = 6;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLSIZEX = 25;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLSIZEY = 2;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLSIZEZ = 25;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLWEIGHT = 0;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLBEAMOPENING = 16;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLBEAMOPENING2 = 60;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLAMPLIPAN = 360;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLAMPLITILT = 220;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLTIMEPAN = 1000;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLTIMETILT = 1000;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLPANCENTER = 127;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLTILTCENTER = 127;
  /**
   * Defaults of 0, -1 or an empty string are still written out as attributes, because XStream
   * omits only null values and the primitive fields can never be null.
   */
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLLAMPPOWER = 0;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLLAMPLUX = -1;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLLAMPLIFE = -1;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLLAMPTEMP = 7000;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public String SSLLAMPTYPE = "LED";
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public String SSLLAMPREF = "";
  /**
   * Unlike the other numeric fields this one is a short, so any value assigned must fit in -32768
   * to 32767.
   */
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public short SSLBEAMTYPE = 0;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public String SSLICON = "ScanLibrary/icon/Fixtures/_Generic/Panel.ico";
  /**
   * The escaped backslash means the attribute text holds a single backslash between Head and
   * Head.x1.
   */
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public String SSL3DOBJECTFILE = "Head\\Head.x1";
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public String SSL3DOBJECTFILE2 = ":/FIXTURES/PANELS/PANEL";
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLCOLOR = 255;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public String SSLRDMMANUFACTURERNAME = "";
  /**
   * The two RDM ids are longs, so they are written as whole decimal numbers of up to 64 bits.
   */
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public long SSLRDMMANUFACTURERID = 0;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public String SSLRDMFIXTURENAME = "";
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public long SSLRDMFIXTUREID = 0;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLTYPEDRAW = -1;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLINVPAN = 0;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLINVTILT = 0;
  /**
   * Every default in this class is a non-null literal, so each attribute appears in the output
   * unless a caller sets one of the string fields to null.
   */
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public String SSLCREATOR = "Unknown";


  public XMLSSLProperties() {
  }

}

/*
 * One mode of a profile holding its channels, with SSLNBCHANNEL mirroring the channel count in the
 * XML.
 */
package com.gartaro.arcolis.model.xml.nodes.arcolisprofile;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@Keep
@XStreamAlias("SSLMODE")
public class XMLSSLMode {

  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLMODEINDEX;

  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLNBCHANNEL = 0;

  /**
   * Implicit collection: each channel is written directly as a repeated SSLCHANNEL child, with no
   * wrapping list element.
   */
  @XStreamImplicit(itemFieldName = "SSLCHANNEL")
  @SuppressWarnings("unused")
  public ArrayList<XMLSSLChannel> channelList = new ArrayList<>();


  public XMLSSLMode(int SSLMODEINDEX) {
    this.SSLMODEINDEX = SSLMODEINDEX;
  }


  /**
   * Sets the count from the list size after each add, so a third add gives 3; adding to
   * channelList directly leaves the count stale.
   */
  public void add(XMLSSLChannel mode) {
    channelList.add(mode);
    SSLNBCHANNEL = channelList.size();
  }

}

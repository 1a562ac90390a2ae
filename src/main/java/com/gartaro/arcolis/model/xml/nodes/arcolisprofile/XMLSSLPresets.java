/*
 * Collection of a channel's presets, with SSLNBPRESET written as an attribute next to the repeated
 * SSLPRESET children.
 */
package com.gartaro.arcolis.model.xml.nodes.arcolisprofile;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@Keep
@XStreamAlias("SSLPRESETS")
public class XMLSSLPresets {

  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLNBPRESET = 0;

  @XStreamImplicit(itemFieldName = "SSLPRESET")
  @SuppressWarnings("unused")
  public ArrayList<XMLSSLPreset> presetList = new ArrayList<>();


  public XMLSSLPresets() {
  }


  /**
   * The count is reset from the list size after each add, so it tracks only additions made through
   * this method.
   */
  public void add(XMLSSLPreset preset) {
    presetList.add(preset);
    SSLNBPRESET = presetList.size();
  }

}

/*
 * Container for the profile's modes, with SSLNBMODE written as an attribute beside the repeated
 * SSLMODE children.
 */
package com.gartaro.arcolis.model.xml.nodes.arcolisprofile;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@Keep
@XStreamAlias("SSLMODES")
public class XMLSSLModes {

  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int SSLNBMODE = 0;

  @XStreamImplicit(itemFieldName = "SSLMODE")
  @SuppressWarnings("unused")
  public ArrayList<XMLSSLMode> modeList = new ArrayList<>();


  /**
   * On an empty list it creates mode index 0 and sets SSLNBMODE to 1; otherwise it returns the
   * existing first mode unchanged.
   */
  public XMLSSLMode getFirstMode() {
    if (modeList.size() < 1) {
      modeList.add(new XMLSSLMode(0));
      SSLNBMODE = modeList.size();
    }
    return modeList.get(0);
  }

}

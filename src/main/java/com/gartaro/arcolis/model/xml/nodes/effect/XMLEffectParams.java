/*
 * Container for an effect's parameters, with DASTLNB written as an attribute beside the repeated
 * DASTLPARAM children.
 */
package com.gartaro.arcolis.model.xml.nodes.effect;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@Keep
@XStreamAlias("DASTLPARAMS")
public class XMLEffectParams {

  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int DASTLNB = 0;

  @XStreamImplicit(itemFieldName = "DASTLPARAM")
  @SuppressWarnings("unused")
  public ArrayList<XMLEffectParam> paramList = new ArrayList<>();


  public XMLEffectParams() {
  }


  /**
   * Only this method keeps DASTLNB equal to the number of parameters; editing paramList directly
   * does not update it.
   */
  public void add(XMLEffectParam param) {
    paramList.add(param);
    DASTLNB = paramList.size();
  }

}

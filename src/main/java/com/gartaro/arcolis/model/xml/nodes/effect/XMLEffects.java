/*
 * List of effects, written as repeated DASTLEFFECT children under DASTLEFFECTS.
 */
package com.gartaro.arcolis.model.xml.nodes.effect;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@Keep
@XStreamAlias("DASTLEFFECTS")
public class XMLEffects {

  /**
   * No code here changes this count, so it stays 0 unless a caller sets it to match effectList.
   */
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int DASTLNB = 0;

  @XStreamImplicit(itemFieldName = "DASTLEFFECT")
  @SuppressWarnings("unused")
  public ArrayList<XMLEffect> effectList = new ArrayList<>();

}

/*
 * One colour sample, written under the element name DASTLDATA, which is the same name
 * XMLEffectParam uses for its repeated colour children.
 */
package com.gartaro.arcolis.model.xml.nodes.effect;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@Keep
@XStreamAlias("DASTLDATA")
public class XMLColour {

  /**
   * Components are boxed Integers, so any of them can be null, and XStream leaves a null component
   * out of the element. A sample with only red, green and blue set writes just those three
   * attributes.
   */
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public Integer DASTLRED;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public Integer DASTLGREEN;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public Integer DASTLBLUE;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public Integer DASTLWHITE;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public Integer DASTLCOLDWHITE;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public Integer DASTLWARMWHITE;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public Integer DASTLAMBER;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public Integer DASTLCOLOURTEMP;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public Integer DASTLDIMMER;


  /**
   * Stores the arguments as given, with no range check or defaults, so passing null for a
   * component is how a caller leaves it out.
   */
  public XMLColour(Integer DASTLRED, Integer DASTLGREEN, Integer DASTLBLUE, Integer DASTLWHITE,
                   Integer DASTLCOLDWHITE, Integer DASTLWARMWHITE, Integer DASTLAMBER,
                   Integer DASTLCOLOURTEMP, Integer DASTLDIMMER) {
    this.DASTLRED = DASTLRED;
    this.DASTLGREEN = DASTLGREEN;
    this.DASTLBLUE = DASTLBLUE;
    this.DASTLWHITE = DASTLWHITE;
    this.DASTLCOLDWHITE = DASTLCOLDWHITE;
    this.DASTLWARMWHITE = DASTLWARMWHITE;
    this.DASTLAMBER = DASTLAMBER;
    this.DASTLCOLOURTEMP = DASTLCOLOURTEMP;
    this.DASTLDIMMER = DASTLDIMMER;
  }

}

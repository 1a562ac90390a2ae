/*
 * A named, typed effect parameter that can hold a single value, a list of colour samples, or both,
 * with DASTLNB counting the samples.
 */
package com.gartaro.arcolis.model.xml.nodes.effect;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@Keep
@XStreamAlias("DASTLPARAM")
public class XMLEffectParam {

  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public String DASTLNAME;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int DASTLTYPE;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public Integer DASTLVALUE;

  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int DASTLNB = 0;

  /**
   * Left null until the first add, so a parameter with no colours writes no DASTLDATA children at
   * all.
   */
  @XStreamImplicit(itemFieldName = "DASTLDATA")
  @SuppressWarnings("unused")
  public ArrayList<XMLColour> colourList;


  public XMLEffectParam(String DASTLNAME, int DASTLTYPE, Integer DASTLVALUE) {
    this.DASTLNAME = DASTLNAME;
    this.DASTLTYPE = DASTLTYPE;
    this.DASTLVALUE = DASTLVALUE;
  }


  /**
   * Creates the list on first use, then sets DASTLNB from its size, so two adds give 2.
   */
  public void add(XMLColour colour) {
    if (colourList == null) colourList = new ArrayList<>();
    colourList.add(colour);
    DASTLNB = colourList.size();
  }

}

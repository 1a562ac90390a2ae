/*
 * One timed effect, serialised as a DASTLEFFECT element with its timing, speed and priority as
 * attributes and its parameters in a nested DASTLPARAMS child.
 */
package com.gartaro.arcolis.model.xml.nodes.effect;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@Keep
@XStreamAlias("DASTLEFFECT")
public class XMLEffect {

  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public int DASTLTYPE;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public String DASTLNAME;
  /**
   * The start, duration and fades are longs written as plain decimal numbers; no unit and no
   * ordering between them is enforced here.
   */
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public long DASTLSTARTTIME;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public long DASTLDURATION;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public long DASTLFADEIN;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public long DASTLFADEOUT;
  /**
   * Boxed so it may be null, in which case the speed attribute is omitted; the primitive fields
   * beside it are always written.
   */
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public Integer DASTLSPEED;
  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public float DASTLPRIORITY;

  @SuppressWarnings("unused")
  public XMLEffectParams DASTLPARAMS = new XMLEffectParams();


  public XMLEffect(int DASTLTYPE, String DASTLNAME, long DASTLSTARTTIME, long DASTLDURATION,
                   long DASTLFADEIN, long DASTLFADEOUT, Integer DASTLSPEED, float DASTLPRIORITY) {
    this.DASTLTYPE = DASTLTYPE;
    this.DASTLNAME = DASTLNAME;
    this.DASTLSTARTTIME = DASTLSTARTTIME;
    this.DASTLDURATION = DASTLDURATION;
    this.DASTLFADEIN = DASTLFADEIN;
    this.DASTLFADEOUT = DASTLFADEOUT;
    this.DASTLSPEED = DASTLSPEED;
    this.DASTLPRIORITY = DASTLPRIORITY;
  }

}

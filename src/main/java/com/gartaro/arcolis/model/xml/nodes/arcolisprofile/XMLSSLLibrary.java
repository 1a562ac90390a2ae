/*
 * Root node of a profile library: the name is an attribute, while the properties block and the
 * modes block follow as child elements, both created up front with their defaults.
 */
package com.gartaro.arcolis.model.xml.nodes.arcolisprofile;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@Keep
@XStreamAlias("SSLLIBRARY")
public class XMLSSLLibrary {

  @XStreamAsAttribute
  @SuppressWarnings("unused")
  public String SSLNAME;

  @SuppressWarnings("unused")
  public XMLSSLProperties SSLPROPERTIES = new XMLSSLProperties();
  @SuppressWarnings("unused")
  public XMLSSLModes SSLMODES = new XMLSSLModes();


  public XMLSSLLibrary(String SSLNAME) {
    this.SSLNAME = SSLNAME;
  }

}

/*
 * Forms the DLMFILE root element, with TYPE, VERSION and DASBUILD attributes defaulted in the
 * field declarations and empty PATCHES and DASTLZONES containers ready for adding. SSLLIBRARY
 * starts null and uses the sdkprofile library type, not the one XMLPatch holds.
 */
package com.gartaro.arcolis.model.xml.nodes;

import androidx.annotation.Keep;

import com.gartaro.arcolis.model.xml.nodes.sdkprofile.XMLSSLLibrary;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@Keep
@XStreamAlias("DLMFILE")
public class XMLProjectDLMFile {

    // ------------------------
    // region Class members
    // ------------------------
    @XStreamAsAttribute public String TYPE = "Arcolis";
    @XStreamAsAttribute public int VERSION = 2;
    @XStreamAsAttribute public String DASBUILD = "";
    public XMLSSLLibrary SSLLIBRARY = null;
    public XMLPatches PATCHES = new XMLPatches();
    public XMLZones DASTLZONES = new XMLZones();
    // endregion
}

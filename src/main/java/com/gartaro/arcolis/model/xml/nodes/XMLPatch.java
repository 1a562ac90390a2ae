/*
 * Pairs a FIXTURES list with a library reference under a PATCH element, and mirrors the fixture
 * count in its own DASTLNB attribute.
 */
package com.gartaro.arcolis.model.xml.nodes;

import androidx.annotation.Keep;

import com.gartaro.arcolis.model.xml.nodes.arcolisprofile.XMLSSLLibrary;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@Keep
@XStreamAlias("PATCH")
public class XMLPatch {

    // ------------------------
    // region Class members
    // ------------------------
    @XStreamAsAttribute public int DASTLNB = 0;
    public XMLFixtures FIXTURES;
    public XMLSSLLibrary SSLLIBRARY;
    // endregion

    // ------------------------
    // region Constructors
    // ------------------------
    public XMLPatch(XMLSSLLibrary sllibrary) {
        // FIXTURES is created here so add can call into it at once; the library argument is stored
        // as passed.
        FIXTURES = new XMLFixtures();
        SSLLIBRARY = sllibrary;
    }
    // endregion

    // ------------------------
    // region Methods
    // ------------------------
    public void add(XMLFixture fixture) {
        // Takes the new count returned by XMLFixtures.add, so both DASTLNB attributes match, for
        // example 3 after three adds.
        DASTLNB = FIXTURES.add(fixture);
    }
    // endregion
}

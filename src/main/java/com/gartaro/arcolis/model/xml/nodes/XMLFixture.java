/*
 * Describes one fixture as a FIXTURE element carrying identity, size, addressing, position, shape
 * and rotation as attributes. All fields are boxed, so any can stay null; the short constructor
 * sets only DASTLUID, while the full one fills every field, boxing its primitive arguments.
 */
package com.gartaro.arcolis.model.xml.nodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@Keep
@XStreamAlias("FIXTURE")
public class XMLFixture {

    // ------------------------
    // region Class members
    // ------------------------
    @XStreamAsAttribute public String DASTLUID;
    @XStreamAsAttribute public Integer TYPE;
    @XStreamAsAttribute public String NAME;
    @XStreamAsAttribute public Integer WIDTH;
    @XStreamAsAttribute public Integer HEIGHT;
    @XStreamAsAttribute public Integer ADDRESS;
    @XStreamAsAttribute public Integer UNIVERS;
    @XStreamAsAttribute public Integer MATRIXARRANGEMENT;
    @XStreamAsAttribute public Float POSX;
    @XStreamAsAttribute public Float POSY;
    @XStreamAsAttribute public Integer SHAPE;
    @XStreamAsAttribute public Integer SIZE;
    @XStreamAsAttribute public Integer ROTATIONDEGREES;
    // endregion

    // ------------------------
    // region Constructors
    // ------------------------
    public XMLFixture(String uid) {
        // Every other field stays null here, so the element carries only the DASTLUID attribute.
        DASTLUID = uid;
    }

    public XMLFixture(String uid, int profileIndex, String name, int width, int height, Integer address, Integer universe, int matrixArrangement, float posX, float posY, int shape, int size, int rotationDegrees) {
        DASTLUID = uid;
        // The profile index is stored under TYPE and the universe under UNIVERS, so attribute
        // names differ from argument names; address and universe may be passed as null.
        TYPE = profileIndex;
        NAME = name;
        WIDTH = width;
        HEIGHT = height;
        ADDRESS = address;
        UNIVERS = universe;
        MATRIXARRANGEMENT = matrixArrangement;
        POSX = posX;
        POSY = posY;
        SHAPE = shape;
        SIZE = size;
        ROTATIONDEGREES = rotationDegrees;
    }
    // endregion
}

/*
 * Maps a Scene element's attributes. affectedPage and affectedZone are ints, so a missing
 * attribute reads as 0, while hasPicture stays as text.
 */
package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("Scene")
@Keep
public class XMLShowScene {
    @Keep @XStreamAsAttribute public String name;
    @Keep @XStreamAsAttribute public int affectedPage;
    @Keep @XStreamAsAttribute public int affectedZone;
    @Keep @XStreamAsAttribute public String hasPicture;
}

/*
 * Maps a Page element, with its name, affected page and user-action flag as attributes plus a
 * nested synchronisation element.
 */
package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("Page")
@Keep
public class XMLShowPage {

    @Keep @XStreamAsAttribute public String name;

    @Keep @XStreamAsAttribute public int affectedPage;

    @Keep @XStreamAsAttribute public String userActionAllowed;

    @Keep public XMLShowPageSync synchronisation ;

}

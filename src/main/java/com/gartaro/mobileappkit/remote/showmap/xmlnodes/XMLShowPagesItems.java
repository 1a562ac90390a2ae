/*
 * Pairs a page with its index; inside Pages it is read from an item element, because the implicit
 * item name overrides the PagesItems alias.
 */
package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("PagesItems")
@Keep
public class XMLShowPagesItems {
    @Keep @XStreamAsAttribute public int index;
    @Keep public XMLShowPage page;
}

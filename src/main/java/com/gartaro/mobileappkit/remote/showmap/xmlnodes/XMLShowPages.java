/*
 * Holds the show's page list; with no class alias, its element name comes from the Pages alias on
 * the root field.
 */
package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@Keep
public class XMLShowPages {
    @Keep @XStreamAsAttribute public int count;
    @Keep @XStreamImplicit(itemFieldName="item")
    public List<XMLShowPagesItems> pagesItems;

}

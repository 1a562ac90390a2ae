/*
 * Top-level root element of a show map, tying together time triggers, zones, pages and scenes with
 * identifying text and a timestamp.
 */
package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import androidx.annotation.Keep;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("root")
@Keep
public class XMLShowRoot {

    /**
     * Fields without an alias or attribute annotation become child elements named exactly as the
     * fields, such as software and channelCount.
     */
    public String software;
    public XMLShowTimeTriggers timeTriggers;
    @XStreamAlias("Zones")
    public XMLShowZones zones;

    @Keep @XStreamAlias("Pages")
    public XMLShowPages pages;


    @Keep @XStreamAlias("Scenes")
    public XMLShowScenes scenes;

    @Keep @XStreamAlias("UUID")
    public String uUID;

    @Keep @XStreamAlias("xhlversion")
    public String xhlVersion;

    @Keep @XStreamAlias("timestamp")
    public Long timeStamp;

    public int channelCount;

}

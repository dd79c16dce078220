/*
 * Describes one beacon parsed from XML. Its major, minor, ID and period come from attributes,
 * while name, pwd, area and five lists of zone entries are optional elements. It implements
 * Serializable with a fixed serialVersionUID.
 */
package com.torleza.beacons.beacons.entities;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class beacon implements Serializable {
    public static final long serialVersionUID = -7060210544600464481L;
    /**
     * major is read as text while minor is an int. These four attributes are required by default,
     * so a beacon missing any of them fails to parse.
     */
    @Attribute
    public String major;
    @Attribute
    public int minor;
    @Attribute
    public int beaconID;

    @Element(required = false)
    public String name;
    @Attribute
    public int period;
    @Element(required = false)
    public String pwd;
    @Element(required = false)
    public String area;

    /**
     * Unlike the four lists below, this one is not inline, so its entries are read from inside a
     * wrapper element named immediate.
     */
    @ElementList(name = "immediate", required = false)
    public List<Immediate> immediate;
    /**
     * Inline lists take their entries directly under the beacon element, with no wrapper.
     */
    @ElementList(name ="farOutbound", inline=true, required = false)
    public List<FarOutbound> farOutbound;
    @ElementList(name ="nearOutbound", inline=true, required = false)
    public List<NearOutbound> nearOutbound;
    @ElementList(name ="farInbound", inline=true, required = false)
    public List<FarInbound> farInbound;
    @ElementList(name ="nearInbound", inline=true, required = false)
    public List<NearInbound> nearInbound;

    public beacon() {

    }

}

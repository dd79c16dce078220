/*
 * One main-menu entry parsed from XML. Its level, itemID, ordinal, type and guestMenu are integer
 * attributes that stay 0 when absent, and icon, caption and a nested target element are optional
 * children.
 */
package com.torleza.beacons.beacons.entities;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class item  implements Serializable {
    @Attribute(required = false)
    public int guestMenu;

    @Element(name = "icon", required = false)
    public String icon;

    @Element(name = "caption", required = false)
    public String caption;

    @Element(name = "target", required = false)
    public target target;

    @Attribute(required = false)
    public int level;

    @Attribute(required = false)
    public int itemID;

    @Attribute(required = false)
    public int ordinal;

    @Attribute(required = false)
    public int type;
}

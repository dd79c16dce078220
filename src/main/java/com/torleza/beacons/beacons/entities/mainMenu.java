/*
 * Root of the main menu reply. Attributes give the success flag, three colours and an optional
 * private type, and each item element directly under the root becomes one entry of the item list.
 */
package com.torleza.beacons.beacons.entities;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class mainMenu  implements Serializable {

    /**
     * success, menuFGColor, menuBGColor and separatorColor are required, so a reply missing any of
     * them fails to parse.
     */
    @Attribute
    public int success;

    @Attribute(required = false, name = "type")
    private String type;

    @Attribute
    public String  menuFGColor;

    @Attribute
    public String  menuBGColor;

    @Attribute
    public String separatorColor;

    @ElementList(entry="item", inline=true, name = "item")
    public List<item> item;

// TODO: the item structure
    /*
    "item" : {"ordinal":"1","caption":"Home & Local Lookout",
            "target":{"type":"1"},
        "icon":{"content-type":"image\/png",
                    "content":"iVBORw0KGgoAAA..."}
    }

    "item" : {"ordinal":"2","caption":"My Calendar",
        "target":{"type":"2"},
        "icon":{"content-type":"image\/png",
        "content":"iVBORw0KGgo..."}}
     */

}

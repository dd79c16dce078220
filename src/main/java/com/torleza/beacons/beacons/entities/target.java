/*
 * Menu target: an optional integer type attribute and the element's text content, written without
 * CDATA.
 */
package com.torleza.beacons.beacons.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class target {
    @Attribute(name = "type", required = false)
    public int type;

    @Text(required = false, data = false)
    public String target;

}

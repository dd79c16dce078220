/*
 * Simple XML mapping whose root element is named EKEYCHAIN and holds an optional revokeEndpoint
 * child.
 */
package com.torleza.beacons.beacons.entities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="EKEYCHAIN")
public class EKREVOKE {
    @Element(name="revokeEndpoint",required = false)
    public revokeEndpoint revokeEndpoint;
}

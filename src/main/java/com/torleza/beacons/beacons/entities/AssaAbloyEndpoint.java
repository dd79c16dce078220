/*
 * Simple XML mapping for an assaAbloyEndpoint element with four optional children; a missing child
 * leaves its string null, or key at 0.
 */
package com.torleza.beacons.beacons.entities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="assaAbloyEndpoint")
public class AssaAbloyEndpoint {

    @Element(required = false)
    public String   SEOSEndpointID;

    @Element(required = false)
    public String   invitationCode;

    @Element(required = false)
    public int      key;

    @Element(required = false)
    public String   eKeyChain;
}

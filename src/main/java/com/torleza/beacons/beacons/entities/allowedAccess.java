/*
 * Holds the parsed access reply for a user. It carries session, complex, unit and level
 * identifiers with their names, two integer flags read from attributes, and a list of
 * AssaAbloyEndpoint entries. Every field is optional, so absent values stay null or 0, while user
 * and the endpoint list start as empty objects rather than null.
 */
package com.torleza.beacons.beacons.entities;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class allowedAccess extends BaseResponse {

    @Attribute(required=false, name = "success")
    public String success;

    @Element(required = false)
    public User   user = new User();
    @Element(required = false)
    public String complexID;
    @Element(required = false)
    public String sessionID;
    @Element(required = false)
    public String unitID;
    @Element(required = false)
    public String description;
    @Element(required = false)
    public String complex;
    @Element(required = false)
    public String	unit;
    @Attribute(required = false)
    public int uses_beacons;
    @Attribute(required = false)
    public int use_electronic_key;
    @Element(required = false)
    public String levelID;
    @Element(required = false)
    public String level;

    @ElementList(required = false)
    public ArrayList<AssaAbloyEndpoint> assaAbloyEndpoints = new ArrayList<>();
}

package com.torleza.beacons.beacons.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root (name = "openDoor")
public class openDoor {

    // Required int: a missing or non-numeric success attribute fails parsing.
    @Attribute(name="success" )
    public  int Success;

    // The error of a refused opening, as the error-only sample sends it.
    @Element (name= "error", required = false)
    public  String Error;

    // StatusCode carries no annotation, so the parser never fills it.
    public  String StatusCode;

    // The error-only sample has no description.
    @Element (name= "description", required = false)
    public  String Description;

}

/** XML returned by the vertilink service:
 <?xml version="1.0" encoding="utf-8"?><openDoor success="1">
 <description>Main Gate 303 Enter [0044]&lt;open&gt;</description>
 </openDoor>

 Error only:
 <?xml version="1.0" encoding="utf-8"?>
 <openDoor success="0">
 <error code="117">Device is not activated</error>
 </openDoor>

 */

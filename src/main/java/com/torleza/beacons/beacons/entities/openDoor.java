package com.torleza.beacons.beacons.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root (name = "openDoor")
public class openDoor {

    // Required int: a missing or non-numeric success attribute fails parsing.
    @Attribute(name="success" )
    public  int Success;

    // Error and StatusCode carry no annotation, so the parser never fills them.
    public  String Error;

    public  String StatusCode;

    // Required element, yet the error-only sample has no description; that response fails to
    // parse.
    @Element (name= "description")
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

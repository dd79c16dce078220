package com.torleza.beacons.beacons.entities;

import org.simpleframework.xml.Element;

public class revokeEndpoint {

    // <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
    // <response>
    // <success type="boolean">true</success>
    // </response>

    @Element(name="success", required = false)
    public String success;

}

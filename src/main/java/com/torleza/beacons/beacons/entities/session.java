package com.torleza.beacons.beacons.entities;

import org.simpleframework.xml.Attribute;

public class session extends BaseResponse {
    /* xml for session:
     <?xml version="1.0" encoding="ISO-8859-1"?>
     <session success="1"><sessionID>76930341586195461126073603315</sessionID></session>
    **/

    @Attribute(required = false, name = "success")
    public String success;

}

package com.torleza.beacons.beacons.entities;

import org.simpleframework.xml.Attribute;

    /**
     * Only success is mapped; any message in the response is ignored.
     */
    public class logOff {

        @Attribute(name="success", required = false)
        public String success;
    }
    /** logOff response xml:  {"success" : "1", "message" : "logged off"}; **/

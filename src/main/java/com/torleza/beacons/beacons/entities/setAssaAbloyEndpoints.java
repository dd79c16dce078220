/*
 * Parsed reply read from a response root element, as in the samples below. It holds a success
 * attribute, the eKeychain ID and the session ID.
 */
package com.torleza.beacons.beacons.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class setAssaAbloyEndpoints {
    @Attribute(name = "success", required = false)
    public String success;
    /**
     * The third sample has no eKeychainID, so this field may be null even when success is 1.
     */
    @Element(name = "eKeychainID", required = false)
    public String eKeychainID;
    @Element(name = "sessionID", required = false)
    public String sessionID;

    /*
<?xml version="1.0" encoding="ISO-8859-1"?>
<response success="1">
    <eKeychainID>7ecd5dd2744617a975154be6</eKeychainID>
    <sessionID>138652776402489642815070096805</sessionID>
</response>

<response success="1"><eKeychainID>7ecd5dd2744617a975154be6</eKeychainID>
<sessionID>13123NNNN189642815070096805</sessionID></response>
<response success="1"><sessionID>13123NNNN189642815070096805</sessionID>
</response>

     */
}

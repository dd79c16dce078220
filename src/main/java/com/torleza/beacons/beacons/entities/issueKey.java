/*
 * Parsed reply to a key issue request, shaped like the sample in the class. success and keyID come
 * from attributes of the root, while keyType, commonDoors, guestDoors and sessionID are optional
 * child elements.
 */
package com.torleza.beacons.beacons.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class issueKey {

    /*
    <issueKey success="1" keyID="99945">
        <keyType>eKeychainActivate</keyType>
        <commonDoors>1</commonDoors>
        <guestDoors></guestDoors>
        <sessionID>
            xxxxxxxxxxxxxx
        </sessionID>
    </issueKey>
    */

    @Attribute(name = "success", required = false)
    public String  success;

    @Element(name="keyType", required = false)
    public String     keyType;
    @Element(name="commonDoors", required = false)
    public String     commonDoors;
    /**
     * Unlike its neighbours, guestDoors is read as an int, so an absent element leaves it at 0.
     */
    @Element(name="guestDoors", required = false)
    public int        guestDoors;

    @Element(name="sessionID", required = false)
    public String     sessionID;

    @Attribute(name = "keyID", required = false)
    public String     keyID;

    }

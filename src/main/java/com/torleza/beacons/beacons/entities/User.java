/*
 * Simple XML mapping for a user element with thirteen optional string children covering name,
 * birth date, contact, profile, user id and office; an absent child leaves its field null.
 */
package com.torleza.beacons.beacons.entities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "user")
public class User {
    @Element(required = false)
    public String   firstName;

    @Element(required = false)
    public String   lastName;

    @Element(required = false)
    public String   userName;

    /**
     * Kept as the raw text of the element, with no date parsing or format check.
     */
    @Element(required = false)
    public String   dateOfBirth;

    @Element(required = false)
    public String   mobile;

    @Element(required = false)
    public String   telephone;

    @Element(required = false)
    public String   fax;

    @Element(required = false)
    public String   email;

    @Element(required = false)
    public String   other;

    @Element(required = false)
    public String   profileID;

    @Element(required = false)
    public String   profile;

    @Element(required = false)
    public String   userID;

    @Element(required = false)
    public String   office;

}

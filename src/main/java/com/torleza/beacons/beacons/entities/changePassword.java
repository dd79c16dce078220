/*
 * Parsed reply to a password change, with success and error attributes, nested parameters and the
 * new password.
 */
package com.torleza.beacons.beacons.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class changePassword {

    @Attribute(name="success", required = false)
    public String success;

    @Attribute(name="error",required = false)
    public String error;

    @Element(required = false)
    public parameters parameters;

    @Element(required = false)
    public String NewPassword;
    /**
     * Element names are case-sensitive, so Description and description are filled separately.
     */
    @Element( required = false)
    public String Description;

    @Element( required = false)
    public String description;

}

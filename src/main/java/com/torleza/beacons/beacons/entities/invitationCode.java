/*
 * Pairs an endpoint ID with its invitation code, as plain fields with no XML mapping.
 */
package com.torleza.beacons.beacons.entities;

//parameters: {"endpointId":"4016361969073d2f929f0471737d76f16137727062"}

public class invitationCode {

    public String endpointId;
    public String invitationCode;
}

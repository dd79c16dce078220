/*
 * Holds the user ID nested inside a password-change reply.
 */
package com.torleza.beacons.beacons.entities;

public class parameters {
    public String userID;
}

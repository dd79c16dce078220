/*
 * Groups a base URL, a user and a password in three public fields, with no methods.
 */
package com.torleza.beacons.beacons.entities;

public class LoginRequest {
    public String BaseURl;
    public String User;
    public String Password;
}

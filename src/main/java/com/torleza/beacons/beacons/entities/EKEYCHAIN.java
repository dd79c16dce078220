/*
 * Wraps one invitationCode value in a public field with no XML annotations.
 */
package com.torleza.beacons.beacons.entities;

public class EKEYCHAIN {
   public invitationCode invitationCode;
}

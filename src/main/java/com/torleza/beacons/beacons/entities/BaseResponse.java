/*
 * Shared success flag, status code and error text, inherited by GETURL, Beacons and
 * WebPageURLResponse.
 */
package com.torleza.beacons.beacons.entities;

public class BaseResponse {
    public boolean success;
    public String statusCode;
    public String error;
}

/*
 * Adds a URL string, with a plain getter and setter, to the inherited success, status code and
 * error fields.
 */
package com.torleza.beacons.beacons.entities;

public class WebPageURLResponse extends BaseResponse {
    public String URL;
    public String getURL() {
        return URL;
    }
    public void setURL(String url) {
        this.URL = url;
    }
}

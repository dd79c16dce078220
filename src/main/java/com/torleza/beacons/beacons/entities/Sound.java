/*
 * Holds a named sound whose URL the constructor builds by putting a fixed system sound folder in
 * front of the given relative path.
 */
package com.torleza.beacons.beacons.entities;

public class Sound {
    private String Name;
    private String URL;
    private String baseURL = "/System/Library/Audio/UISounds/";

    public Sound(String Name, String URL) {
        this.Name = Name;
        // baseURL is initialized before the constructor body runs, so "New/Anticipate.caf" becomes
        // "/System/Library/Audio/UISounds/New/Anticipate.caf".
        this.URL = baseURL + URL;
    }

    public String getName() {
        return Name;
    }

    public String getURL() {
        return URL;
    }

    public void setName(String name) {
        this.Name = name;
    }

    /**
     * Stores the value as given, without adding baseURL, unlike the constructor.
     */
    public void setURL(String URL) {
        this.URL = URL;
    }
}

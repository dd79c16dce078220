/*
 * Maps a beacon list response: a success attribute, inline beacon entries, and an android.sax root
 * for a BEACONS document with a beacon child.
 */
package com.torleza.beacons.beacons.entities;

import android.sax.Element;
import android.sax.RootElement;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class Beacons extends BaseResponse {
    /**
     * This int field hides the inherited boolean success, so code that reads success through a
     * BaseResponse reference gets the boolean and not this value.
     */
    @Attribute
    public   int success;
    @ElementList(entry="beacon",inline=true, name="beacon")
    public   List<beacon> BeaconList;

    public List<beacon> getBeaconList() {
        return BeaconList;
    }

    public void setBeaconList(List<beacon> beaconList) {
        this.BeaconList = beaconList;
    }

    /**
     * Built for each new instance; Beacon is the beacon child of root, and getRoot returns root.
     */
    RootElement root  = new RootElement("","BEACONS");
    Element Beacon     = root.getChild("","beacon");

    public RootElement getRoot() {
        return root;
    }


}

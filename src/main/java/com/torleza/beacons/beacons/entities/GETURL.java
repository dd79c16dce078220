package com.torleza.beacons.beacons.entities;

public class GETURL extends BaseResponse {
    public String url;
    public String projectID;
    public String community;
    public boolean usesKeys;
    public boolean usesBeacons;
}

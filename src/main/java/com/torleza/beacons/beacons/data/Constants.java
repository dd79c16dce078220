package com.torleza.beacons.beacons.data;

/**
 * This class is for simple constants required by the app.
 */
public final class Constants {
    /**
     * Relative path appended to BASE_URL's host in URL_GET_OFFICIAL; its projID matches
     * AppConfig.ProjectID.
     */
    public static final String projectURL="getURL.asp?projID=47968"; // URL Index: to get correct URL Here.
    public static final String URL_GET_LOGIN = "doLogin?";
    public static final String KEY_GET_AUTH = "doLogin?";
    public static final String BASE_URL = "http://register.provider.example/mobile/";
    public static final String REST_API = "ws/dologin.asmx/";
    /**
     * Concatenates to the full lookup URL, base path followed by getURL.asp?projID=47968.
     */
    public static final String URL_GET_OFFICIAL="http://register.provider.example/mobile/"+projectURL;
}

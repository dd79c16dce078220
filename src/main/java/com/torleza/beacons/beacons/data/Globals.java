/*
 * Holds app-wide state in public static fields that any class can read or overwrite, with no
 * accessors or synchronization. Four fields start as freshly built objects and three flags start
 * false. The two AuthService slots, the rest client, the facade, the Activity, the Context and the
 * three strings stay null until other code assigns them.
 */
package com.torleza.beacons.beacons.data;

import android.app.Activity;
import android.content.Context;

import com.torleza.beacons.beacons.Interfaces.MobileKeysApiFacade;
import com.torleza.beacons.beacons.entities.Beacons;
import com.torleza.beacons.beacons.entities.GETURL;
import com.torleza.beacons.beacons.entities.allowedAccess;
import com.torleza.beacons.beacons.entities.mainMenu;
import com.torleza.beacons.beacons.services.AuthService;
import com.torleza.beacons.beacons.services.RestClient;

public class Globals {
    public static allowedAccess globalUser         = new allowedAccess();
    public static GETURL globalURL                 = new GETURL();
    public static mainMenu globalMenu              = new mainMenu();
    /**
     * restAPI and peticiones are separate AuthService slots, so assigning one leaves the other
     * unchanged.
     */
    public static AuthService restAPI;
    public static AuthService peticiones;
    public static Beacons beacons                  = new Beacons();
    public static boolean logged                    = false;
    public static boolean check                    = false;
    public static boolean garageOn                    = false;
    public static RestClient restClient;
    public static MobileKeysApiFacade facade;
    /**
     * A static field keeps the assigned Activity and Context reachable for as long as this class
     * stays loaded.
     */
    public static Activity activityKey;
    public static Context contextKey;
    public static String cardNum;
    public static String beginDate;
    public static String endDate;
}

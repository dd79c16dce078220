package com.torleza.beacons.beacons.configuration;

// This class is here to help you tailor your application
// the values inside are based on the application you are developing please make sure that if you make any changes
// here your are applying them correctly, as an example if you have a database called MyTest.db change the DatabaseName
// color codes apply as RGB
// To find RGB of any colour, use http://www.w3schools.com/colors/colors_picker.asp

public class AppConfig {

    /**
     * Per-project settings; change these together when tailoring the app to another project.
     */
    public static final String DatabaseName = "gale.db"; // Database Name
    public static final String IdentifierID="Dev"; // Software type identifier
    /**
     * Must stay in step with the projID value in Constants.projectURL.
     */
    public static final int ProjectID = 47968; // PROJECT ID
    public static final String ProjectName = ""; // THIS SHOULD MATCH THE NAME OF YOUR PROJECT AND MUST HAVE NO SPACES
    public static final String DBName=""; // This value can be held to rename your DB table. If your DB is call MyTest the table may just be called Test, so as an example type in Test to use the Mytest table
    /**
     * Only 1 enables the internal menu; any other value turns it off, as getUsesInternalMenu
     * shows.
     */
    public static final int devTYPE=1; // 1= HandHeld to have a menu on touchable device 0 = turns off menu for Glass
    /**
     * Stored with embedded quotes and a trailing semicolon, so callers receive the value exactly
     * as written.
     */
    public static final String ProjectIndex = "\"GALE\";";
    public static final String ProjectCSS="gale.css"; //the project css for templet settings, please ensure anything remotely modified here matches CSS file.
    public static final String projectSkin =""; // the core skin folder for skin of specific URL
    public static final String projectURL = "https://gale.app.example/";

    /* *
     * APPLICATION GROUP SETTINGS
     * you can use the UUID for group settings to get the correct settings for an application the beacons belong to a single application
     * */
    public static final boolean UsesElectronicKeys = true;
    /**
     * Matches BEACONS_RADIUS_UUID; selects which beacon group's settings apply.
     */
    public static final String UUID = "F7826DA6-4FA2-4E98-8024-BC5B71E0893E"; // This ID is used to Identify the correct beacon settings

    // Currently Supported Application Groups
    // Image Beacons     UUID="F7826DA6-4FA2-4E98-8024-BC5B71E0893E";
    // Kontakt.io        UUID="2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6"
    public static final String BEACONS_RADIUS_UUID="F7826DA6-4FA2-4E98-8024-BC5B71E0893E";
    /**
     * Alternative group UUID, listed with the one above as a supported application group.
     */
    public static final String BEACONS_KONTAKT_UUID="2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6";


    /* *
     * Whether the main application uses its internal menu; true only for handheld devices (devTYPE 1).
     * */
    public boolean getUsesInternalMenu(){
        // Returns true only when devTYPE is 1.
        boolean isUsing=false;
        if(1==devTYPE)
        {
            isUsing=true;
        }
        else
        {
            isUsing=false;
        }

        return isUsing;
    }

    /* *
     * Colours used by the application.
     * To set a colour you type out the RGB value as ints index 0 to 2 are red, green and blue
     * */
    public static final int[] droid_MainColor = {39, 62, 94};
    /**
     * Each colour array holds red, green and blue in indexes 0 to 2, each in the range 0 to 255.
     */
    public static final int[] button_Color={39,62,94};
    public static final int[] droid_ActionBarTextColor={95,179,235};
    public static final int[] droid_ActionBarColor={95,179,235};
    public static final int[] droid_ActionBarColorSettings={255, 255,255};

    public String getIdentifierID(){ return IdentifierID;}
    public int getProjectID(){return ProjectID;}
    public String getProjectName(){return ProjectName;}
    public String getDBName(){return DBName;}
    public String getProjectCSS(){return ProjectCSS;}
    public String getProjectIndex(){return ProjectIndex;}
    public String getUUID(){return UUID;}
    /**
     * Returns the shared static array itself, so writes by a caller change the colour for
     * everyone.
     */
    public int[] getdroid_MainColor(){return droid_MainColor;}
    public int[] getdroid_ActionBarTextColor(){return droid_ActionBarTextColor;}
}

/*
 * Keeps one startup-state marker in SharedPreferences, made from a fixed prefix and an integer
 * state. updateStartupState reports whether the new marker differs from the stored one and writes
 * it only when it does.
 */
package app.secure;

import android.content.SharedPreferences;

public class StartupStateStore
{

    private static final String STARTUP_STATE_KEY = "startupState";
    private final String stateKeyPrefix;
    private final SharedPreferences preferences;

    public StartupStateStore( String stateKeyPrefix, SharedPreferences preferences )
    {
        this.stateKeyPrefix = stateKeyPrefix;
        this.preferences = preferences;
    }

    private String buildStateKey( int state )
    {
        // For example, prefix "app" and state 3 give "app|3".
        return stateKeyPrefix + "|" + state;
    }

    public boolean updateStartupState( int state )
    {
        // When no marker is stored, the default cannot equal a built key, because a built key
        // always contains "|". So the first call always writes and returns true.
        String oldStartupState = preferences.getString( STARTUP_STATE_KEY, "" );
        String newStartupState = buildStateKey( state );
        boolean stateChanged = false;
        if ( !oldStartupState.equals( newStartupState ) )
        {
            // commit writes synchronously, so a later read sees the new marker.
            preferences.edit().putString( STARTUP_STATE_KEY, newStartupState ).commit();
            stateChanged = true;
        }
        return stateChanged;
    }
}

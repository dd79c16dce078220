/*
 * Static helpers over PackageManager and ActivityManager that read and set the enabled state of
 * this app's components and scan running services by class name.
 */
package com.assaabloy.mobilekeys.api.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Turns the library's manifest components on and off and tells whether they run.
 */
public final class AndroidComponentUtil {
    private AndroidComponentUtil() {
    }

    /** A component is enabled unless it was turned off, or is off by default in the manifest. */
    public static boolean isComponentEnabled(Context context, Class<?> component) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName name = new ComponentName(context, component);
        int state = packageManager.getComponentEnabledSetting(name);
        // DEFAULT means no runtime override, so the manifest's enabled attribute decides;
        // MATCH_DISABLED_COMPONENTS lets the lookup find a service declared disabled instead of
        // failing.
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            try {
                return packageManager.getServiceInfo(name, PackageManager.MATCH_DISABLED_COMPONENTS).enabled;
            } catch (PackageManager.NameNotFoundException e) {
                // Only services are looked up, so a class not declared as a service reads as
                // disabled.
                return false;
            }
        }
        // Any explicit state other than ENABLED reads as disabled.
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /**
     * DONT_KILL_APP keeps the app's process running while the component's state changes.
     */
    public static void toggleComponent(Context context, Class<?> component, boolean enabled) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, component),
            enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> service) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system reports. Matching compares
        // fully qualified class names only, so a same-named class in another package would also
        // match.
        for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}

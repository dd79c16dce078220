/*
 * Chooses the statistics base URL from the app's runtime flags. Both URLs are fixed once in the
 * static block.
 */
package app.secure;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class StatisticsUrls {

    private static final String baseUrl;
    private static final String testBaseUrl;

    static {
        baseUrl = "https://stats.example/mobile-statistics/";
        testBaseUrl = "https://test.stats.example/mobile-statistics/";
    }

    // Debuggable builds report to the test endpoint.
    public static String getStatisticsUrl(Context context) {
        int flags = context.getApplicationInfo().flags;
        // The flag is read from the installed application info on every call and is not cached.
        if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return testBaseUrl;
        } else {
            return baseUrl;
        }
    }
}

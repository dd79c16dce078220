/*
 * Reports whether a named permission is granted, using checkSelfPermission on API 23 and later and
 * checkCallingOrSelfPermission on older versions.
 */
package app.secure;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionChecker {

    @TargetApi(23)
    public static final boolean hasPermission(Context context, String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
        } else {
            // Before API 23, a grant held by the calling process also counts, not only one held by
            // this app.
            return context.checkCallingOrSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
        }
    }

}

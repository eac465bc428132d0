/*
 * Forwards a permission check for an activity to ContextCompat and returns its grant code
 * unchanged.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED.
     */
    public static int checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission);
    }
}

// Stand-in for rebus PermissionUtils (not served): the platform's own permission check.
package rebus.permissionutils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {
    public static boolean isGranted(Context context, PermissionEnum permission) {
        return ContextCompat.checkSelfPermission(context, permission.toString()) == PackageManager.PERMISSION_GRANTED;
    }
}

// Stand-in for rebus PermissionUtils (not served): asks through the platform's own permission request
// and hands the answer to the caller's FullCallback.
package rebus.permissionutils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionManager {
    private static final int REQUEST_CODE = 41;
    private static FullCallback pendingCallback;

    public static void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) return;
        FullCallback callback = pendingCallback;
        pendingCallback = null;
        ArrayList<PermissionEnum> granted = new ArrayList<>(), denied = new ArrayList<>(),
                deniedForever = new ArrayList<>(), asked = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            PermissionEnum permission = PermissionEnum.fromManifestPermission(permissions[i]);
            asked.add(permission);
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) granted.add(permission);
            else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) denied.add(permission);
            else deniedForever.add(permission);
        }
        callback.result(granted, denied, deniedForever, asked);
    }

    public static class Builder {
        private final ArrayList<PermissionEnum> permissions = new ArrayList<>();
        private FullCallback callback;

        public Builder permission(PermissionEnum... permissions) {
            this.permissions.addAll(Arrays.asList(permissions));
            return this;
        }

        public Builder callback(FullCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Every listed permission is requested again here, whether granted or not, and the answer
         * comes only through handleResult; the library first skips the ones already granted.
         */
        public void ask(Activity activity) {
            pendingCallback = callback;
            String[] names = new String[permissions.size()];
            for (int i = 0; i < names.length; i++) names[i] = permissions.get(i).toString();
            ActivityCompat.requestPermissions(activity, names, REQUEST_CODE);
        }
    }
}

// Stand-in for rebus PermissionUtils (not served): the runtime permissions the app asks for.
package rebus.permissionutils;

import android.Manifest;

/**
 * Only eight permissions are listed here; the library's enum covers many more, such as location.
 */
public enum PermissionEnum {
    CAMERA(Manifest.permission.CAMERA),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
    WRITE_CONTACTS(Manifest.permission.WRITE_CONTACTS),
    READ_CONTACTS(Manifest.permission.READ_CONTACTS),
    SEND_SMS(Manifest.permission.SEND_SMS),
    RECEIVE_SMS(Manifest.permission.RECEIVE_SMS),
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO);

    private final String permission;

    PermissionEnum(String permission) {
        this.permission = permission;
    }

    public static PermissionEnum fromManifestPermission(String value) {
        for (PermissionEnum permissionEnum : values()) {
            if (permissionEnum.permission.equals(value)) return permissionEnum;
        }
        return null;
    }

    @Override
    public String toString() {
        return permission;
    }
}

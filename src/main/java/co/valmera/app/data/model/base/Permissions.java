/*
 * Holds one row of the permission dialog. The constructor sets all four fields once, and the
 * getters return the title, description and icon id unchanged. With no setters, a row cannot
 * change after it is created.
 */
package co.valmera.app.data.model.base;

import rebus.permissionutils.PermissionEnum;

/** One row of the permissions dialog: why the app asks for a permission. */
public class Permissions {
    private final PermissionEnum permission;
    private final String title;
    private final String description;
    private final int icon;

    public Permissions(PermissionEnum permission, String title, String description, int icon) {
        this.permission = permission;
        this.title = title;
        this.description = description;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIcon() {
        return icon;
    }
}

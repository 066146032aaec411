// Stand-in for the HiPermission library's PermissionItem (me.weyye.hipermission), which is not served.
package me.weyye.hipermission;

/**
 * One permission to ask for, with the name and icon the library would show for it.
 */
public class PermissionItem {
    public String Permission;
    public String PermissionName;
    public int PermissionIconRes;

    public PermissionItem(String permission, String permissionName, int permissionIconRes) {
        this.Permission = permission;
        this.PermissionName = permissionName;
        this.PermissionIconRes = permissionIconRes;
    }
}

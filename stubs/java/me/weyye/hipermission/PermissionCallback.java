// Stand-in for the HiPermission library's PermissionCallback (me.weyye.hipermission), which is not served.
package me.weyye.hipermission;

/**
 * Results of a permission request.
 */
public interface PermissionCallback {
    void onClose();

    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}

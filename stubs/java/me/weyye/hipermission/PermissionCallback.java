// Stand-in for the HiPermission library's PermissionCallback (me.weyye.hipermission), which is not served.
package me.weyye.hipermission;

/**
 * Results of a permission request. Callers implement either the named methods or their short
 * forms (a = close / deny, b = finish / grant); each named method defaults to its short form.
 */
public interface PermissionCallback {
    default void onClose() {
        a();
    }

    default void onFinish() {
        b();
    }

    default void onDeny(String permission, int position) {
        a(permission, position);
    }

    default void onGuarantee(String permission, int position) {
        b(permission, position);
    }

    default void a() {
    }

    default void b() {
    }

    default void a(String permission, int position) {
    }

    default void b(String permission, int position) {
    }
}

// Stand-in for me.weyye.hipermission.c, the obfuscated name of PermissionCallback (not served).
package me.weyye.hipermission;

public abstract class c implements PermissionCallback {
}

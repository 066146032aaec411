// Stand-in for me.weyye.hipermission.a_2, the obfuscated name of HiPermission (not served).
package me.weyye.hipermission;

import android.content.Context;

public final class a_2 {
    public static HiPermission a(Context context) {
        return HiPermission.create(context);
    }
}

// Stand-in for the HiPermission library (me.weyye.hipermission), which is not served: it asks
// Android for the permissions and reports each one as granted or denied.
package me.weyye.hipermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    private final Context context;
    private List<PermissionItem> items = new ArrayList<>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    /**
     * Grants already held are reported at once; missing ones are asked for and reported denied,
     * then onClose. With everything granted the request ends with onFinish.
     */
    public void checkMutiPermission(PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            String permission = items.get(i).Permission;
            if (isGranted(permission)) {
                callback.onGuarantee(permission, i);
            } else {
                missing.add(permission);
                callback.onDeny(permission, i);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
        } else {
            request(missing.toArray(new String[0]));
            callback.onClose();
        }
    }

    public void checkSinglePermission(String permission, PermissionCallback callback) {
        if (isGranted(permission)) {
            callback.onGuarantee(permission, 0);
            callback.onFinish();
        } else {
            request(new String[]{permission});
            callback.onDeny(permission, 0);
            callback.onClose();
        }
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void request(String[] permissions) {
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, 0);
        }
    }
}

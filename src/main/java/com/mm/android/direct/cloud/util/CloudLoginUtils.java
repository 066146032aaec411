package com.mm.android.direct.cloud.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.cloud.db.DatabaseHelper;
import com.cloud.saas.saassdk.LCSDK_Login;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.session.AppSession;

/** Cloud account session: whether one is open, and closing it. */
public class CloudLoginUtils {

    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(AppSession.getLoginManager().getSessionKey());
    }

    /**
     * Closes the cloud session: the P2P devices are dropped, the account is cleared, the push id
     * counts as unsent and the next database access opens the next account's database.
     */
    public static void logout(Context context) {
        LCSDK_Login.getInstance().delAllDevices();
        AppSession.getLoginManager().setAccount("", "");
        CloudState.setPushIdSent(false);
        DatabaseHelper.clearHelper();
    }

    /**
     * Logs out when the server ends the session, shows why, and returns to the tab host of
     * position (0 CCTV, 1 door, 2 alarm) with "logout" set; any other position opens nothing.
     */
    public static void forceLogout(Context context, String message, int position) {
        logout(context);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        Class<?> target = position == 0 ? CCTVMainActivity.class : position == 1 ? DoorActivity.class
                : position == 2 ? AlarmActivity.class : null;
        if (target != null) {
            Intent intent = new Intent(context, target);
            intent.putExtra("logout", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}

/*
 * Bound service that registers itself as the Easy4Ip SDK status listener while it exists, from
 * onCreate until onDestroy. When the user is logged in to the cloud and the SDK reports status
 * 40004 or 40005, the service forces a logout with the token-invalid message. It then posts
 * CloudEventLoginOver on the default EventBus. The logout carries a position read from the
 * "in_memory_position" preferences. The binder it returns has no members.
 */
package com.mm.android.direct.cloud.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import com.mm.android.direct.cloud.util.CloudLoginUtils;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.eventbus.event.CloudEventLoginOver;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.easy4IpApi.ISdkListener;

import org.greenrobot.eventbus.EventBus;

public class MultiLoginListenerService extends Service implements ISdkListener{

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Easy4IpComponentApi.instance().SetListener(this);
    }

    @Override
    public void onDestroy() {
        Easy4IpComponentApi.instance().SetListener(null);
        super.onDestroy();
    }

    @Override
    public void onStatus(int status) {//检测登陆状态
        // Statuses are ignored while no cloud login is active, so the logout runs only for a
        // logged-in session.
        if (CloudLoginUtils.isLoggedIn(this)) {
            if (status == 40004 || status == 40005) {
                //token失效
                SharedPreferences preferences = getSharedPreferences("in_memory_position", Context.MODE_PRIVATE);
                String s = preferences.getString("Position", "");
                // Stored "CCTV", "DOOR" and "ALARM" map to 0, 1 and 2. A missing or other value
                // keeps -1.
                int position = -1;
                if (s.equals("CCTV")) {
                    position = 0;
                } else if (s.equals("DOOR")) {
                    position = 1;
                } else if (s.equals("ALARM")) {
                    position = 2;
                }
                CloudLoginUtils.forceLogout(this, getResources().getString(R.string.user_login_token_invalid), position);
                // Posted after the logout so subscribers such as record screens can switch to the
                // login view.
                EventBus.getDefault().post(new CloudEventLoginOver(null));
            }
        }
    }

    static class ServiceBinder extends Binder {
    }
}

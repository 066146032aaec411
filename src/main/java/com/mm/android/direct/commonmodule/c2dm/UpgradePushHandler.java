/*
 * Turns a JSON upgrade push into an in-app event. For the four firmware upgrade success or failure
 * types, it reads the device serial "did" and the channel "cid". It then posts a CloudEvent with
 * action "upgradeComplete" carrying the state, serial and channel to the default EventBus.
 */
package com.mm.android.direct.commonmodule.c2dm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.mm.android.direct.cloud.event.CloudEvent;
import com.mm.android.mobilecommon.entity.message.AlarmEventType;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradePushHandler {
    private static UpgradePushHandler instance;

    /**
     * Lazily creates the shared instance under the class lock.
     */
    public synchronized static UpgradePushHandler getInstance() {
        if (instance == null) {
            instance = new UpgradePushHandler();
        }
        return instance;
    }

    /**
     * Type matching ignores case. Any other type, a missing did or cid (optString gives an empty
     * string), or unparseable JSON ends without posting anything.
     */
    public void handleUpgradeMessage(Context context, String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            String msgType = jsonObject.optString("msgType");
            if (AlarmEventType.upgradeSuccess.name().equalsIgnoreCase(msgType)
                    || AlarmEventType.upgradeFail.name().equalsIgnoreCase(msgType)
                    || AlarmEventType.accessUpgradeSuccess.name().equalsIgnoreCase(msgType)
                    || AlarmEventType.accessUpgradeFail.name().equalsIgnoreCase(msgType)) {
                String devSN = jsonObject.optString("did");
                String channelNum = jsonObject.optString("cid");
                if (TextUtils.isEmpty(devSN) || TextUtils.isEmpty(channelNum))
                    return;
                if(TextUtils.isEmpty(msgType)) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("upgradeState", msgType);
                bundle.putString("devSN", devSN);
                bundle.putString("channelNum", channelNum);
                CloudEvent event = new CloudEvent(bundle);
                event.setAction("upgradeComplete");
                EventBus.getDefault().post(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

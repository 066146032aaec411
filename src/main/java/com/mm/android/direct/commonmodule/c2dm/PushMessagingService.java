package com.mm.android.direct.commonmodule.c2dm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the pushes Firebase delivers. The push text comes as the data entry "msg" and is handed
 * on as PushTestService hands on its pushes: a "::" alarm goes to PushManager, which keeps the
 * cameras' pushes, to DoorPushHandler, which keeps the door stations', and to AlarmMessageHandler,
 * which keeps the alarm boxes'; each drops a push whose device isn't its kind. A JSON push comes
 * from the account server: a device upgrade result, for UpgradePushHandler, or an alarm of one of
 * the account's devices, which PushManager keeps too.
 */
public class PushMessagingService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		String msg = remoteMessage.getData().get("msg");
		if (msg == null) {
			return;
		}
		if (msg.startsWith("{")) {
			try {
				if (new JSONObject(msg).optString("msgType").toLowerCase().contains("upgrade")) {
					UpgradePushHandler.getInstance().handleUpgradeMessage(this, msg);
				} else {
					PushManager.getInstance().dispatchAccountAlarm(this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}
		PushManager.getInstance().dispatch(this, msg);
		DoorPushHandler.getInstance().dispatch(this, msg);
		AlarmMessageHandler.getInstance().dispatch(this, msg);
	}
}

/*
 * Registers the client push ID with the device service and reports 1 for success or 2 for failure
 * to the listener, if one is set.
 */
package com.cloud.buss.task;

import android.os.AsyncTask;

import com.mm.android.session.AppSession;
import com.mm.android.mobilecommon.exception.ErrorInfo;

/**
 * @description: 发送pushid
 */
public class SendPushIdTask extends AsyncTask<String, Integer, Integer> {
    private SendPushIdListener listener;
    private String appKey;
    private String clientPushId;
    private String language;
    private int timezoneOffset;

    public SendPushIdTask(String appKey, String clientPushId, String language, int timezoneOffset, SendPushIdListener listener) {
        this.appKey = appKey;
        this.clientPushId = clientPushId;
        this.language = language;
        this.timezoneOffset = timezoneOffset;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // A null or empty push ID returns 2 without any network call.
        if (clientPushId == null || "".equals(clientPushId)) {
            return 2;
        }
        try {
            // The time format, an empty string and a 15 000 ms timeout are fixed arguments; any
            // ErrorInfo becomes result 2.
            AppSession.getDeviceService().registerPushId(appKey, clientPushId, language, "yyyy-MM-dd HH:mm:ss", "", timezoneOffset, 15 * 1000);
            return 1;
        } catch (ErrorInfo errorInfo) {
            return 2;
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        if (listener != null) {
            listener.onSendPushIdResult(integer);
        }
    }

    public interface SendPushIdListener {
        void onSendPushIdResult(int result);
    }
}

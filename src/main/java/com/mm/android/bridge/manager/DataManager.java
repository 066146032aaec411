package com.mm.android.bridge.manager;

import android.os.Handler;

import com.mm.android.mobilecommon.entity.message.PushMessage;

import java.util.List;

import rx.Subscriber;

/**
 * The message lists of the message module: alarm messages of one device part, personal, system
 * and video messages. Results that take a Handler are posted to it with what = 1.
 */
public interface DataManager {
    void loadMessages(int type, String deviceId, String childId, String startTime, String endTime,
                      Subscriber<List<PushMessage>> subscriber);

    void updateMessages(int type, List<Long> messageIds);

    void deleteMessages(List<Long> messageIds, Handler handler);

    void requestPersonalMessages(Handler handler);

    void requestMorePersonalMessages(Handler handler);

    void requestSystemMessages(Handler handler);

    void requestMoreSystemMessages(Handler handler);

    void requestNewVideoMessages(String deviceSnCode, String channelIndex, Handler handler);

    void requestMoreVideoMessages(String deviceSnCode, String channelIndex, Handler handler);

    /** The records linked to a peripheral's alarm: what 1 with the AlarmRecord list, else arg1 the code. */
    void queryRecords(String deviceSnCode, String messageType, String channelIndex, Handler handler);
}

package com.mm.android.services.message;

import android.os.Handler;

import com.mm.android.mobilecommon.entity.message.ChannelMessage;
import com.mm.android.mobilecommon.entity.message.ChannelNumList;

import java.util.List;

import rx.Subscriber;

/**
 * The message centre's boxes, one per device channel or alarm-box part, keyed
 * "deviceId$channelId$sourceType". Results that take a Handler are posted to it with what = 1.
 */
public interface MessageManager {
    List<ChannelMessage> getMessages(boolean sort, boolean removeChildren);

    void addMessages(List<ChannelMessage> messages);

    void removeMessage(ChannelMessage message);

    void removeMessages(List<String> keys);

    void markRead(String key);

    void updateUnreadCount(String key, int count);

    void deleteMessages(int kind, String deviceId, String channelId, Handler handler);

    void requestAlarmMessages(List<ChannelNumList> channels, Handler handler);

    void requestSummaries(Handler handler);

    void subscribeMessages(Subscriber subscriber);

    void setLoaded(boolean loaded);

    void clearCache();
}

/*
 * Declares the message module's calls on message boxes, their messages and system messages.
 * Results come back in three ways: a direct return value (getMessageBoxes), an rx Subscriber
 * (loadMessages, getBoxes) or a Handler. Calls with none of these return nothing to the caller.
 */
package com.mm.android.provider.message;

import android.os.Handler;

import com.mm.android.mobilecommon.entity.message.ChannelMessage;
import com.mm.android.mobilecommon.entity.message.ChannelNumList;

import java.util.List;

import rx.Subscriber;

/**
 * What the message module offers the app: its message boxes, their messages and the system
 * messages. Results that take a Handler are posted to it with what = 1 and the result as obj.
 */
public interface MessageContract {
    /**
     * This is the only call that returns its result directly. Its two flags are separate booleans
     * passed to the implementation.
     */
    List<ChannelMessage> getMessageBoxes(boolean emitCache, boolean requestRemote);

    void reset();

    void hasMessage(int type, String deviceId, String channelId, Handler handler);

    /**
     * The Subscriber is raw-typed, so this declaration does not fix the type of item it receives.
     */
    void loadMessages(int type, String deviceId, String channelId, String tag, String msgId, Subscriber subscriber);

    /**
     * Unlike deleteMessages, this takes no Handler, so the caller gets no result back.
     */
    void removeMessages(int type, List<Long> messageIds);

    void onMessageRead(long messageId);

    void getMessageDetail(long messageId, Handler handler);

    void getSystemMessageList(Handler handler);

    void addMessageBox(ChannelMessage channelMessage);

    void removeBox(String boxName);

    void updateBoxCount(String boxName, int count);

    void fetchMessages(String deviceId, String subNo, long boxId, Handler handler);

    void fetchChannels(String deviceId, String subDetailUrl, Handler handler);

    void removeBoxes(List<String> boxNames);

    void fetchChannelMessages(List<ChannelNumList> channelNumList, Handler handler);

    void getBoxes(Subscriber subscriber);

    /**
     * Unlike reset, this takes a flag that it passes on to the implementation.
     */
    void clearAll(boolean refreshFromRemote);

    void getBoxDetail(long itemId, Handler handler);

    void fetchSystemMessages(Handler handler);

    void getChannels(String deviceId, String subNo, Handler handler);

    void updateBoxes(List<ChannelMessage> msgs);

    void deleteMessages(List<Long> ids, Handler handler);

    void fetchMessageTypes(Handler handler);

    void fetchChildBoxes(Handler handler);

    void fetchBoxChildren(Handler handler);
}

package com.mm.android.session;

import com.mm.android.mobilecommon.entity.message.PushMessage;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.services.message.MessageManager;

import java.util.List;

/**
 * The message centre's boxes and the alarm messages of one device channel (queryMessages, ...) or
 * of one accessory of an alarm box (queryChannelMessages, ...). Times are in seconds as text;
 * a page holds the newest messages after targetId (-1: from the newest) down to, not including,
 * targetId2 (-1: no bound), at most count of them.
 */
public interface AlarmMessageStore extends MessageManager {
    List<PushMessage> queryMessages(String deviceId, String channelId, String startTime, String endTime,
                                    long targetId, long targetId2, int count, int timeout) throws ErrorInfo;

    List<PushMessage> queryChannelMessages(String deviceId, String apId, String startTime, String endTime,
                                           long targetId, long targetId2, int count, int timeout) throws ErrorInfo;

    boolean deleteChannelMessagesByRange(String deviceId, String channelId, String startTime, String endTime,
                                         int timeout) throws ErrorInfo;

    boolean deleteMessagesByRange(String deviceId, String apId, String startTime, String endTime, int timeout)
            throws ErrorInfo;

    boolean deleteChannelMessages(String deviceId, String channelId, List<Long> messageIds, int timeout) throws ErrorInfo;

    boolean deleteMessages(String deviceId, String apId, List<Long> messageIds, int timeout) throws ErrorInfo;
}

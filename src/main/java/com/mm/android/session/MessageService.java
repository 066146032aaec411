package com.mm.android.session;

import com.mm.android.mobilecommon.entity.ChannelInfo;
import com.mm.android.mobilecommon.entity.message.AlarmRecord;
import com.mm.android.mobilecommon.entity.message.BoxInfo;
import com.mm.android.mobilecommon.entity.message.ChannelMessage;
import com.mm.android.mobilecommon.entity.message.ChannelNumList;
import com.mm.android.mobilecommon.entity.message.MessageTypeParser;
import com.mm.android.mobilecommon.entity.message.PersonalMessageInfo;
import com.mm.android.mobilecommon.entity.message.PushMessage;
import com.mm.android.mobilecommon.entity.message.SystemMessageInfo;
import com.mm.android.mobilecommon.entity.message.VideoMessageInfo;
import com.mm.android.mobilecommon.exception.ErrorInfo;

import java.util.List;

/**
 * The message server as the message presenters page it: pages start after the given id (-1: from
 * the newest). The fetchRemote calls fill the list with a channel's messages and tell whether it
 * has any.
 */
public interface MessageService {
    List<ChannelInfo> getChannelPage(long lastId, String channel, String startTime, int pageSize, int timeout) throws ErrorInfo;

    List<SystemMessageInfo> getSystemMessagePage(long lastId, int pageSize, int timeout) throws ErrorInfo;

    List<BoxInfo> getBoxPage(long lastId, int pageSize, int timeout) throws ErrorInfo;

    List<AlarmRecord> getMessages(String messageType, String shortId, long messageId, int timeout) throws ErrorInfo;

    boolean deleteMessages(List<Long> messageIds, int timeout) throws ErrorInfo;

    BoxInfo getBoxDetail(long boxId, int timeout) throws ErrorInfo;

    SystemMessageInfo getMessageDetail(long messageId, int timeout) throws ErrorInfo;

    List<MessageTypeParser> getMessageTypes(List<String> types, int timeout) throws ErrorInfo;

    boolean fetchRemoteMessages(String deviceId, String apId, List<PushMessage> messages, int timeout) throws ErrorInfo;

    boolean fetchRemoteMessagesPaged(String deviceId, String channelId, List<PushMessage> messages, int timeout) throws ErrorInfo;

    /** The system message's detail: what 1 (arg1 0) with it, or what 2 with arg1 the code. */
    void requestSystemMessage(long messageId, android.os.Handler handler);

    /** The personal message's detail, answered as requestSystemMessage. */
    void requestPersonalMessage(long messageId, android.os.Handler handler);

    List<PersonalMessageInfo> getPersonalMessagePage(long lastId, int pageSize, int timeout) throws ErrorInfo;

    /** The video messages of the device and channel ("" for all) the account has. */
    List<VideoMessageInfo> getVideoMessagePage(String deviceSn, String channelId, long lastId, int pageSize, int timeout) throws ErrorInfo;

    List<ChannelMessage> queryChannelMessages(List<ChannelNumList> channels, int timeout) throws ErrorInfo;
}

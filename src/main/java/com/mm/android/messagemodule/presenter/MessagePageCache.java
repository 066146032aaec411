/*
 * Singleton that pages three message lists (channels, system messages and boxes) from the message
 * service, pageSize items per request with a shared timeout, and keeps what it has loaded. Each
 * list has a reset call that requests from cursor -1, empties the cached list and refills it, and
 * a next-page call that takes the id of the cached list's latest entry as cursor and appends.
 * Cursor reads and refills take that list's own lock, which is never held across a service
 * request. An empty or null page raises ErrorInfo(4003).
 */
package com.mm.android.messagemodule.presenter;

import android.text.TextUtils;

import com.mm.android.session.AppSession;
import com.mm.android.mobilecommon.entity.message.BoxInfo;
import com.mm.android.mobilecommon.entity.ChannelInfo;
import com.mm.android.mobilecommon.entity.message.ChannelMessage;
import com.mm.android.mobilecommon.entity.message.ChannelMessage.MessageSourceType;
import com.mm.android.mobilecommon.entity.message.Message2.MessageType;
import com.mm.android.mobilecommon.entity.message.AlarmRecord;
import com.mm.android.mobilecommon.entity.message.MessageTypeParser;
import com.mm.android.mobilecommon.entity.message.SystemMessageInfo;
import com.mm.android.mobilecommon.exception.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

public class MessagePageCache {
    /**
     * Passed as the timeout to every message service call in this class; being public and static,
     * a change affects later calls from all callers.
     */
    public static int timeout = 15000;
    private static volatile MessagePageCache instance;
    private volatile Object cacheLock;
    private byte[] allMessagesLock;
    private byte[] boxLock;
    private byte[] childLock;
    private byte[] channelLock;
    private volatile Object pageListLock;
    private int pageSize;
    private MessageMapCache mapCache;
    private MessageList systemMessages;
    private MessageList channelMessages;
    private InfoList childMessages;
    private volatile MessageMap pageMessages;

    /**
     * Double-checked locking: the volatile field lets the unlocked check see a fully built object,
     * and the second check under the class lock stops two racing threads from each creating one.
     */
    public static MessagePageCache getInstance() {
        if (instance == null) {
            synchronized (MessagePageCache.class) {
                if (instance == null) {
                    instance = new MessagePageCache();
                }
            }
        }
        return instance;
    }

    private MessagePageCache() {
        this.cacheLock = new Object();
        this.allMessagesLock = new byte[0];
        this.boxLock = new byte[0];
        this.childLock = new byte[0];
        this.channelLock = new byte[0];
        this.pageListLock = new Object();
        // Sent as the page length with channel, system message and box page requests.
        this.pageSize = 20;
        this.mapCache = new MessageMapCache();
        this.systemMessages = new MessageList();
        this.channelMessages = new MessageList();
        this.childMessages = new InfoList();
        this.pageMessages = new MessageMap();
    }

    private List<ChannelInfo> requestChannels(long channelId, String channel, String startTime) throws ErrorInfo {
        return AppSession.getMessageService().getChannelPage(channelId,channel,startTime,this.pageSize,timeout);
    }

    private List<com.mm.android.mobilecommon.entity.ChannelInfo> requestChannelPage(String channel, String startTime) throws ErrorInfo {
        // -1 requests the first page; otherwise the latest cached channel's id is the cursor.
        // pageListLock covers only this read, so the service call runs unlocked.
        long channelId = -1;
        synchronized (pageListLock) {
            if (!pageMessages.isEmpty()) {
                ChannelInfo latest = pageMessages.getLatest();
                if (latest != null) {
                    channelId = latest.getId();
                }
            }
        }
                return requestChannels(channelId,channel, startTime);
    }

    private List<com.mm.android.mobilecommon.entity.message.SystemMessageInfo> requestSystemMessages(long channelId) throws ErrorInfo {
    return AppSession.getMessageService().getSystemMessagePage(channelId,this.pageSize,timeout);
    }

    private List<com.mm.android.mobilecommon.entity.message.BoxInfo> requestBoxes(long channelId) throws ErrorInfo {
    return AppSession.getMessageService().getBoxPage(channelId,this.pageSize,timeout);
}
    private List<com.mm.android.mobilecommon.entity.message.SystemMessageInfo> requestAllSystemMessages() throws ErrorInfo {
        long lastSystemMessageId = -1;
        // Cursor for fetchSystemMessages, taken the same way under allMessagesLock.
        synchronized (this.allMessagesLock) {
            if (!this.systemMessages.isEmpty()) {
                lastSystemMessageId = systemMessages.getLatest().getId();
            }
        }
        return requestSystemMessages(lastSystemMessageId);
    }

    private List<BoxInfo> requestChildBoxes() throws ErrorInfo {
        long childMessageId = -1L;
        synchronized (this.childLock) {
            if (!this.childMessages.isEmpty()) {
                childMessageId = this.childMessages.getLatest().getId();
            }
        }
        return requestBoxes(childMessageId);
    }

    /**
     * Null or empty gives Channel; "BoxChild" in any letter case, such as "boxchild", gives
     * BoxChild; any other text gives Ap.
     */
    public static ChannelMessage.MessageSourceType getMessageType(String messageType) {
        if (!TextUtils.isEmpty(messageType)) {
            return messageType.equalsIgnoreCase(MessageSourceType.BoxChild.name()) ? MessageSourceType.BoxChild : MessageSourceType.Ap;
        } else {
            return MessageSourceType.Channel;
        }
    }

    public void onMessageRead(final long messageId) {
    }

    public List<ChannelInfo> fetchChannels(String channel, String startTime) throws ErrorInfo {
        List<ChannelInfo> l=requestChannels(-1, channel, startTime);
        synchronized (this.pageListLock) {
            this.pageMessages.clear();
            // The cache is emptied before the check, so an empty first page leaves no channels
            // cached and throws 4003.
            if (l == null || l.isEmpty()) {
                throw new ErrorInfo(4003);
            }
            this.pageMessages.putAllMessages(l);
            return pageMessages.snapshotValues();
        }
    }

    /**
     * Passed straight to the service; nothing is cached.
     */
    public List<AlarmRecord> fetchMessages(String messageType, String shortId, long messageId) throws ErrorInfo {

        return AppSession.getMessageService().getMessages(messageType,shortId,messageId,timeout);
    }

    public boolean deleteMessages(List<Long> messageToRemove) throws ErrorInfo {
        boolean result = AppSession.getMessageService().deleteMessages(messageToRemove,timeout);
        // Cached entries are dropped only when the service reports success; a false result leaves
        // the page map as it was.
        if (result) {
           pageMessages.keySet().removeAll(messageToRemove);
        }
        return result;
    }

    public BoxInfo getBoxDetail(long boxId) throws ErrorInfo {
        return AppSession.getMessageService().getBoxDetail(boxId,timeout);

    }




    public List<com.mm.android.mobilecommon.entity.message.SystemMessageInfo> getBoxes() throws ErrorInfo {
        // Reloads the system message list from its first page, emptied before the check as in
        // fetchChannels, and returns the cached list object itself, so later appends through
        // fetchSystemMessages change what the caller holds.
        List<SystemMessageInfo> messages = requestSystemMessages(-1L);
        synchronized (this.allMessagesLock) {
            this.systemMessages.clear();
            if (messages==null||messages.isEmpty()) {
                throw new ErrorInfo(4003);
            }
            this.systemMessages.addAll(messages);
            return systemMessages;
        }
    }

    public List<com.mm.android.mobilecommon.entity.ChannelInfo> getChannels(String channel, String startTime) throws ErrorInfo {
        List<ChannelInfo> l=requestChannelPage(channel, startTime);
        // The next page is checked before taking the lock, so an empty page throws 4003 and leaves
        // the cached channels untouched.
        if (l == null||l.isEmpty()) {
            throw new ErrorInfo(4003);
        }
        synchronized (pageListLock) {
            pageMessages.putAllMessages(l);
            return pageMessages.snapshotValues();
        }
    }

    public SystemMessageInfo getMessageDetail(long messageId) throws ErrorInfo {
        return AppSession.getMessageService().getMessageDetail(messageId,timeout);
    }

    public List<MessageTypeParser> fetchMessageTypes() throws ErrorInfo {
        List<String> types  = new ArrayList<>();
        // A logged-in account asks for system, user push and video message types; otherwise only
        // system messages.
        if (AppSession.getAccount().isLoggedIn()) {
            types.add(MessageType.SystemMessage.name());
            types.add(MessageType.UserPushMessage.name());
            types.add(MessageType.VideoMessage.name());

        }else types.add(MessageType.SystemMessage.name());
        return AppSession.getMessageService().getMessageTypes(types,timeout);
    }
    public List<com.mm.android.mobilecommon.entity.message.SystemMessageInfo> fetchSystemMessages() throws ErrorInfo {
        // Appends the next system message page, found from the latest cached id; an empty page
        // throws 4003 and keeps the list as it was.
        final List<SystemMessageInfo> parseArray = requestAllSystemMessages();
        if (parseArray==null||parseArray.isEmpty()) {
            throw new ErrorInfo(4003);
        }
        synchronized (allMessagesLock) {
                this.systemMessages.addAll(parseArray);
                return systemMessages;

        }
    }

    public List<BoxInfo> fetchChildBoxes() throws ErrorInfo {
        List<BoxInfo> childs = requestBoxes(-1L);
        synchronized (this.childLock) {
            // Same reset as fetchChannels: cleared first, so an empty first page leaves the box
            // list empty.
            this.childMessages.clear();
            if (childs==null||childs.isEmpty()) {
                throw new ErrorInfo(4003);
            }
            this.childMessages.addAll(childs);
            return this.childMessages;
        }
    }

    public List<BoxInfo> fetchBoxChildren() throws ErrorInfo {
        // Next box page after the latest cached box, appended to the same list fetchChildBoxes
        // fills.
        List childs = requestChildBoxes();
        if (childs==null || childs.isEmpty()) {
            throw new ErrorInfo(4003);
        }
        synchronized (this.childLock) {
            this.childMessages.addAll(childs);
            return this.childMessages;
        }
    }
}

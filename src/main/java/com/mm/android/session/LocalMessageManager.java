package com.mm.android.session;

import android.os.Handler;

import com.mm.android.messagemodule.alarm.AlarmMessageManager;
import com.mm.android.messagemodule.alarm.AlarmMessageManager2;
import com.mm.android.messagemodule.presenter.MessageRepository;
import com.mm.android.mobilecommon.entity.ChannelInfo;
import com.mm.android.mobilecommon.entity.message.AlarmRecord;
import com.mm.android.mobilecommon.entity.message.BoxInfo;
import com.mm.android.mobilecommon.entity.message.ChannelMessage;
import com.mm.android.mobilecommon.entity.message.ChannelNumList;
import com.mm.android.mobilecommon.entity.message.MessageTypeParser;
import com.mm.android.mobilecommon.entity.message.PushMessage;
import com.mm.android.mobilecommon.entity.message.SystemMessageInfo;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.utils.DateFormatter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * The message centre over the messages this phone received and stored: the channel alarms in
 * AlarmMessageManager2, the accessory alarms of alarm boxes in AlarmMessageManager and the boxes
 * in MessageRepository. The cloud's message server keeps no channel pages, system or personal
 * messages or boxes here, so those pages come back empty. Loaded by AppSession by name.
 */
public class LocalMessageManager implements AlarmMessageStore, MessageService {
    private static final String FIRST = "1970-01-01 00:00:00";
    private static final String LAST = "9999-12-31 23:59:59";
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private volatile boolean loaded;

    /** A time in seconds as text, as the stores keep times. */
    private static String storeTime(String seconds) {
        return DateFormatter.format(Long.parseLong(seconds) * 1000L, PATTERN);
    }

    /** The page of the newest-first list after targetId down to targetId2. */
    private static List<PushMessage> page(List<PushMessage> all, long targetId, long targetId2, int count) {
        List<PushMessage> page = new ArrayList<>();
        boolean started = targetId == -1;
        for (PushMessage message : all) {
            if (!started) {
                started = message.getMessageId() == targetId;
                continue;
            }
            if (message.getMessageId() == targetId2 || page.size() >= count) {
                break;
            }
            page.add(message);
        }
        return page;
    }

    @Override
    public List<PushMessage> queryMessages(String deviceId, String channelId, String startTime, String endTime,
                                           long targetId, long targetId2, int count, int timeout) {
        return page(AlarmMessageManager2.getInstance().getMessages(deviceId, channelId, storeTime(startTime),
                storeTime(endTime)), targetId, targetId2, count);
    }

    @Override
    public List<PushMessage> queryChannelMessages(String deviceId, String apId, String startTime, String endTime,
                                                  long targetId, long targetId2, int count, int timeout) {
        return page(AlarmMessageManager.getInstance().queryAlarms(deviceId, apId, storeTime(startTime),
                storeTime(endTime)), targetId, targetId2, count);
    }

    @Override
    public boolean deleteChannelMessagesByRange(String deviceId, String channelId, String startTime, String endTime,
                                                int timeout) {
        AlarmMessageManager2.getInstance().deleteRange(deviceId, channelId, storeTime(startTime), storeTime(endTime));
        return true;
    }

    @Override
    public boolean deleteMessagesByRange(String deviceId, String apId, String startTime, String endTime, int timeout) {
        AlarmMessageManager.getInstance().deleteInRange(deviceId, apId, storeTime(startTime), storeTime(endTime));
        return true;
    }

    @Override
    public boolean deleteChannelMessages(String deviceId, String channelId, List<Long> messageIds, int timeout) {
        List<PushMessage> messages = new ArrayList<>();
        for (Long id : messageIds) {
            PushMessage message = AlarmMessageManager2.getInstance().getMessage(id);
            if (message != null) {
                messages.add(message);
            }
        }
        AlarmMessageManager2.getInstance().deleteEntities(messages);
        return true;
    }

    @Override
    public boolean deleteMessages(String deviceId, String apId, List<Long> messageIds, int timeout) {
        List<PushMessage> messages = new ArrayList<>();
        for (Long id : messageIds) {
            PushMessage message = AlarmMessageManager.getInstance().findByMessageId(id);
            if (message != null) {
                messages.add(message);
            }
        }
        AlarmMessageManager.getInstance().deleteAlarms(messages);
        return true;
    }

    @Override
    public List<ChannelMessage> getMessages(boolean sort, boolean removeChildren) {
        return MessageRepository.getInstance().getMessageBoxes(sort, removeChildren);
    }

    @Override
    public void addMessages(List<ChannelMessage> messages) {
        for (ChannelMessage message : messages) {
            MessageRepository.getInstance().addMessageBox(message);
        }
    }

    @Override
    public void removeMessage(ChannelMessage message) {
        MessageRepository.getInstance().removeBoxByName(message.getKey());
    }

    @Override
    public void removeMessages(List<String> keys) {
        for (String key : keys) {
            MessageRepository.getInstance().removeBoxByName(key);
        }
    }

    @Override
    public void markRead(String key) {
        MessageRepository.getInstance().updateBoxCount(key, 0);
    }

    @Override
    public void updateUnreadCount(String key, int count) {
        MessageRepository.getInstance().updateBoxCount(key, count);
    }

    /** Deletes every stored message of the box; the handler gets what 1 with TRUE. */
    @Override
    public void deleteMessages(int kind, String deviceId, String channelId, Handler handler) {
        if (kind == ChannelMessage.MessageSourceType.Ap.ordinal()) {
            AlarmMessageManager.getInstance().deleteByGatewayAndDevice(deviceId, channelId);
        } else {
            AlarmMessageManager2.getInstance().deleteRange(deviceId, channelId, FIRST, LAST);
        }
        handler.obtainMessage(1, Boolean.TRUE).sendToTarget();
    }

    /**
     * One box per channel and accessory of the given devices that has a stored message, holding
     * its latest message; the handler gets what 1 with the boxes.
     */
    @Override
    public void requestAlarmMessages(List<ChannelNumList> channels, Handler handler) {
        handler.obtainMessage(1, queryChannelMessages(channels, 0)).sendToTarget();
    }

    @Override
    public List<ChannelMessage> queryChannelMessages(List<ChannelNumList> channels, int timeout) {
        List<ChannelMessage> boxes = new ArrayList<>();
        for (ChannelNumList device : channels) {
            for (String channelId : device.getChannelIds()) {
                addBox(boxes, device.getDeviceId(), channelId, ChannelMessage.MessageSourceType.Channel,
                        AlarmMessageManager2.getInstance().getLatestMessage(device.getDeviceId(), channelId, FIRST, LAST));
            }
            for (String apId : device.getApIds()) {
                addBox(boxes, device.getDeviceId(), apId, ChannelMessage.MessageSourceType.Ap,
                        AlarmMessageManager.getInstance().findLatestAlarm(device.getDeviceId(), apId, FIRST, LAST));
            }
        }
        return boxes;
    }

    @Override
    public boolean fetchRemoteMessages(String deviceId, String apId, List<PushMessage> messages, int timeout) {
        messages.addAll(AlarmMessageManager.getInstance().queryAlarms(deviceId, apId, FIRST, LAST));
        return !messages.isEmpty();
    }

    @Override
    public boolean fetchRemoteMessagesPaged(String deviceId, String channelId, List<PushMessage> messages, int timeout) {
        messages.addAll(AlarmMessageManager2.getInstance().getMessages(deviceId, channelId, FIRST, LAST));
        return !messages.isEmpty();
    }

    @Override
    public void requestSystemMessage(long messageId, Handler handler) {
        try {
            handler.obtainMessage(1, 0, 0, getMessageDetail(messageId, 0)).sendToTarget();
        } catch (ErrorInfo e) {
            handler.obtainMessage(2, e.errorCode, 0).sendToTarget();
        }
    }

    /** No personal message is kept here: what 2 with 4003 (none). */
    @Override
    public void requestPersonalMessage(long messageId, Handler handler) {
        handler.obtainMessage(2, 4003, 0).sendToTarget();
    }

    @Override
    public List<ChannelInfo> getChannelPage(long lastId, String channel, String startTime, int pageSize, int timeout) {
        return new ArrayList<>();
    }

    @Override
    public List<SystemMessageInfo> getSystemMessagePage(long lastId, int pageSize, int timeout) {
        return new ArrayList<>();
    }

    @Override
    public List<BoxInfo> getBoxPage(long lastId, int pageSize, int timeout) {
        return new ArrayList<>();
    }

    @Override
    public List<AlarmRecord> getMessages(String messageType, String shortId, long messageId, int timeout) {
        return new ArrayList<>();
    }

    @Override
    public List<MessageTypeParser> getMessageTypes(List<String> types, int timeout) {
        return new ArrayList<>();
    }

    /** The server has none of these messages: nothing to delete. */
    @Override
    public boolean deleteMessages(List<Long> messageIds, int timeout) {
        return true;
    }

    /** No box or message is kept on the server: 4003 (none). */
    @Override
    public BoxInfo getBoxDetail(long boxId, int timeout) throws ErrorInfo {
        throw new ErrorInfo(4003);
    }

    @Override
    public SystemMessageInfo getMessageDetail(long messageId, int timeout) throws ErrorInfo {
        throw new ErrorInfo(4003);
    }

    private static void addBox(List<ChannelMessage> boxes, String deviceId, String channelId,
                               ChannelMessage.MessageSourceType type, PushMessage latest) {
        if (latest == null) {
            return;
        }
        ChannelMessage box = new ChannelMessage();
        box.setDeviceId(deviceId);
        box.setChannelId(channelId);
        box.setSourceType(type.ordinal());
        box.setMessageId(latest.getMessageId());
        box.setTimeText(latest.getTimeText());
        box.setUnreadCount(latest.isRead() ? 0 : 1);
        boxes.add(box);
    }

    /**
     * The personal and system message summaries come from the cloud's message server, which keeps
     * none here: the handler gets what 1 with an empty list.
     */
    @Override
    public void requestSummaries(Handler handler) {
        handler.obtainMessage(1, new ArrayList<>()).sendToTarget();
    }

    @Override
    public void subscribeMessages(Subscriber subscriber) {
        MessageRepository.getInstance().getBoxesObservable().subscribe(subscriber);
    }

    @Override
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public void clearCache() {
        MessageRepository.getInstance().clearCache();
    }
}

/*
 * Serves the message centre from two sources: alarm messages stored on the phone and the account's
 * messages on the cloud server. Channel alarms come from AlarmMessageManager2 and accessory alarms
 * from AlarmMessageManager; times arrive as seconds in text and are turned into the stores'
 * "yyyy-MM-dd HH:mm:ss" form. Whole stored lists are cut into pages in memory. Boxes are built
 * from each channel's or accessory's latest message, with an unread count merged from the box
 * ChannelLatestMessageManager kept and the messages in MessageRepository. Server calls send JSON
 * through Easy4IpComponentApi, check the reply's Result code in answer, and map each message
 * object onto the matching Message2 subclass in fill.
 */
package com.mm.android.session;

import android.os.Handler;

import com.mm.android.messagemodule.alarm.AlarmMessageManager;
import com.mm.android.messagemodule.alarm.AlarmMessageManager2;
import com.mm.android.messagemodule.alarm.ChannelLatestMessageManager;
import com.mm.android.messagemodule.presenter.MessagePresenter;
import com.mm.android.messagemodule.presenter.MessageRepository;
import com.mm.android.mobilecommon.entity.ChannelInfo;
import com.mm.android.mobilecommon.entity.message.AlarmRecord;
import com.mm.android.mobilecommon.entity.message.BoxInfo;
import com.mm.android.mobilecommon.entity.message.ChannelMessage;
import com.mm.android.mobilecommon.entity.message.ChannelNumList;
import com.mm.android.mobilecommon.entity.message.Message2;
import com.mm.android.mobilecommon.entity.message.MessageTypeParser;
import com.mm.android.mobilecommon.entity.message.PersonalMessageInfo;
import com.mm.android.mobilecommon.entity.message.PushMessage;
import com.mm.android.mobilecommon.entity.message.SystemMessageInfo;
import com.mm.android.mobilecommon.entity.message.VideoMessageInfo;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.task.HandlerOnSubscribe;
import com.mm.android.mobilecommon.task.TaskScheduler;
import com.mm.android.mobilecommon.utils.DateFormatter;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * The message centre over the messages this phone received and stored: the channel alarms in
 * AlarmMessageManager2, the accessory alarms of alarm boxes in AlarmMessageManager and the boxes
 * in MessageRepository. System, personal and video messages come from the cloud account server
 * (Easy4IpComponentApi), which keeps no channel pages or boxes, so those pages come back empty; the
 * message module's MessagePresenter pages it for the screens. Loaded by AppSession by name.
 */
public class LocalMessageManager implements AlarmMessageStore, MessageService {
    /**
     * FIRST and LAST lie before and after any stored time, so passing both covers every message of
     * a store; they use the same layout as PATTERN.
     */
    private static final String FIRST = "1970-01-01 00:00:00";
    private static final String LAST = "9999-12-31 23:59:59";
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private volatile boolean loaded;

    /** A time in seconds as text, as the stores keep times. */
    private static String storeTime(String seconds) {
        // Seconds are multiplied by 1000 to get milliseconds, so "60" becomes 60000 ms. Text that
        // is not a whole number makes Long.parseLong throw NumberFormatException.
        return DateFormatter.format(Long.parseLong(seconds) * 1000L, PATTERN);
    }

    /** The page of the newest-first list after targetId down to targetId2. */
    private static List<PushMessage> page(List<PushMessage> all, long targetId, long targetId2, int count) {
        List<PushMessage> page = new ArrayList<>();
        // A targetId of -1 means the page starts at the first, newest message.
        boolean started = targetId == -1;
        for (PushMessage message : all) {
            if (!started) {
                // The target message itself is skipped by the continue, so the page starts right
                // after it. A targetId that is not in the list gives an empty page. Example: ids
                // [9,8,7,6,5], targetId 8, targetId2 5, count 10 gives [7,6].
                started = message.getMessageId() == targetId;
                continue;
            }
            // targetId2 is excluded and ends the page, and count caps it, so a count of 0 gives an
            // empty page.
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
        // Only the start and end times are converted. Paging then runs over the whole list that
        // matched, and timeout is not passed on.
        return page(AlarmMessageManager2.getInstance().getMessages(deviceId, channelId, storeTime(startTime),
                storeTime(endTime)), targetId, targetId2, count);
    }

    @Override
    public List<PushMessage> queryChannelMessages(String deviceId, String apId, String startTime, String endTime,
                                                  long targetId, long targetId2, int count, int timeout) {
        // Same paging as queryMessages, but over an accessory's (apId) alarms from
        // AlarmMessageManager.
        return page(AlarmMessageManager.getInstance().queryAlarms(deviceId, apId, storeTime(startTime),
                storeTime(endTime)), targetId, targetId2, count);
    }

    @Override
    public boolean deleteChannelMessagesByRange(String deviceId, String channelId, String startTime, String endTime,
                                                int timeout) {
        AlarmMessageManager2.getInstance().deleteRange(deviceId, channelId, storeTime(startTime), storeTime(endTime));
        // Answers true whatever the store did, since deleteRange returns nothing here.
        return true;
    }

    @Override
    public boolean deleteMessagesByRange(String deviceId, String apId, String startTime, String endTime, int timeout) {
        AlarmMessageManager.getInstance().deleteInRange(deviceId, apId, storeTime(startTime), storeTime(endTime));
        return true;
    }

    @Override
    public boolean deleteChannelMessages(String deviceId, String channelId, List<Long> messageIds, int timeout) {
        // Ids with no stored message are dropped, so only entities that were found reach
        // deleteEntities.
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
            // Boxes are added one by one, in list order.
            MessageRepository.getInstance().addMessageBox(message);
        }
    }

    @Override
    public void removeMessage(ChannelMessage message) {
        // A box is removed by its key; removeMessages does the same for each key.
        MessageRepository.getInstance().removeBoxByName(message.getKey());
    }

    @Override
    public void removeMessages(List<String> keys) {
        for (String key : keys) {
            MessageRepository.getInstance().removeBoxByName(key);
        }
    }

    /** The box is opened: its own count starts again from 0; each message stays unread until it is opened. */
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
        // kind is compared with the ordinal of MessageSourceType. Accessory boxes are cleared by
        // gateway and device, and any other kind has its channel's messages deleted over the full
        // FIRST..LAST range.
        if (kind == ChannelMessage.MessageSourceType.Ap.ordinal()) {
            AlarmMessageManager.getInstance().deleteByGatewayAndDevice(deviceId, channelId);
        } else {
            AlarmMessageManager2.getInstance().deleteRange(deviceId, channelId, FIRST, LAST);
        }
        // The handler must not be null. It gets TRUE after the store call, with no check of the
        // outcome.
        handler.obtainMessage(1, Boolean.TRUE).sendToTarget();
    }

    /**
     * One box per channel and accessory of the given devices that has a stored message, holding
     * its latest message and its count: the box's kept count and its unread messages newer than the box
     * kept (all of them for a new box); the handler gets what 1 with the boxes.
     */
    @Override
    public void requestAlarmMessages(List<ChannelNumList> channels, Handler handler) {
        // Runs on the caller's thread and builds the boxes at once; the timeout of 0 is not used
        // by the overload.
        handler.obtainMessage(1, queryChannelMessages(channels, 0)).sendToTarget();
    }

    @Override
    public List<ChannelMessage> queryChannelMessages(List<ChannelNumList> channels, int timeout) {
        List<ChannelMessage> boxes = new ArrayList<>();
        // For each device, its channel boxes come before its accessory boxes, and that sets the
        // order of the result.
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
        // Appends to the caller's list and answers whether the list is non-empty, so a list that
        // already held items gives true even when the store had none.
        messages.addAll(AlarmMessageManager.getInstance().queryAlarms(deviceId, apId, FIRST, LAST));
        return !messages.isEmpty();
    }

    @Override
    public boolean fetchRemoteMessagesPaged(String deviceId, String channelId, List<PushMessage> messages, int timeout) {
        messages.addAll(AlarmMessageManager2.getInstance().getMessages(deviceId, channelId, FIRST, LAST));
        return !messages.isEmpty();
    }

    /** The message module's presenter, started as a provider of the session. */
    static MessagePresenter presenter() {
        // The provider is looked up by the presenter's class name; a provider of another type
        // would make the cast throw ClassCastException.
        return (MessagePresenter) AppSession.getInstance().provider(MessagePresenter.class.getName());
    }

    @Override
    public void requestSystemMessage(long messageId, Handler handler) {
        presenter().getMessageDetail(messageId, handler);
    }

    /**
     * Runs the personal-message detail request off the calling thread.
     */
    private final TaskScheduler tasks = new TaskScheduler();

    @Override
    public void requestPersonalMessage(final long messageId, Handler handler) {
        // An ErrorInfo thrown in execute is left to HandlerOnSubscribe to report.
        tasks.runOnExecutor(new HandlerOnSubscribe(handler) {
            @Override
            public void execute() throws ErrorInfo {
                JSONObject m = answer(Easy4IpComponentApi.instance().GetMessageDetail(messageId));
                // A message of any other type is answered as 4003, the same as one that does not
                // exist.
                if (!Message2.MessageType.UserPushMessage.name().equals(m.optString("Type"))) {
                    throw new ErrorInfo(4003);
                }
                // getHandler may give null; then the result is dropped.
                Handler handler = getHandler();
                if (handler != null) {
                    handler.obtainMessage(1, fill(new PersonalMessageInfo(), m)).sendToTarget();
                }
            }
        });
    }

    /** The server's answer when it succeeded; its code (4003 for no such message) otherwise. */
    private static JSONObject answer(String response) throws ErrorInfo {
        try {
            JSONObject reply = new JSONObject(response);
            // A reply without Result reads as 0. That is not 20000, so it throws ErrorInfo(0).
            int code = reply.optInt("Result");
            if (code != 20000) {
                // 30004 becomes 4003; every other failing code passes through unchanged.
                throw new ErrorInfo(code == 30004 ? 4003 : code);
            }
            return reply;
        } catch (JSONException e) {
            // A reply that is not valid JSON becomes error code 1.
            throw new ErrorInfo(1);
        }
    }

    /** A page of the server's messages of the type, newest first, older than lastId (-1: the newest). */
    private static JSONArray page(Message2.MessageType type, String deviceSn, String channelId, long lastId, int count)
            throws ErrorInfo {
        try {
            // A null serial or channel is sent as "", which asks for the whole account instead of
            // one device.
            JSONObject request = new JSONObject().put("Type", type.name()).put("SN", deviceSn == null ? "" : deviceSn)
                    .put("ChannelID", channelId == null ? "" : channelId).put("LastID", lastId).put("Count", count);
            // Gives the reply's "Messages" array after answer has checked the Result code.
            return answer(Easy4IpComponentApi.instance().GetMessageList(request.toString())).optJSONArray("Messages");
        } catch (JSONException e) {
            throw new ErrorInfo(1);
        }
    }

    private static <T extends Message2> T fill(T message, JSONObject m) {
        // Every subclass gets the id, the timestamp and the type. The server's Time is in seconds,
        // so a Time of 1500 gives 1,500,000 ms.
        message.setMessageId(m.optLong("MessageID"));
        message.setTimestamp(m.optLong("Time") * 1000L);
        // valueOf throws IllegalArgumentException when Type is not a MessageType name.
        message.type = Message2.MessageType.valueOf(m.optString("Type"));
        // Only system, personal and video messages get title, content and URL fields; any other
        // Message2 keeps just the shared fields.
        if (message instanceof SystemMessageInfo) {
            SystemMessageInfo info = (SystemMessageInfo) message;
            info.setTitle(m.optString("Title"));
            info.setContent(m.optString("Content"));
            info.setUrl(m.optString("Url"));
            info.setImageUrl(m.optString("ImageUrl"));
            info.setTime(m.optLong("Time") * 1000L);
        } else if (message instanceof PersonalMessageInfo) {
            PersonalMessageInfo info = (PersonalMessageInfo) message;
            info.setTitle(m.optString("Title"));
            info.setContent(m.optString("Content"));
            info.setUrl(m.optString("Url"));
            info.setTime(m.optLong("Time") * 1000L);
        } else if (message instanceof VideoMessageInfo) {
            VideoMessageInfo info = (VideoMessageInfo) message;
            info.title = m.optString("Title");
            info.imageUrl = m.optString("ImageUrl");
            info.setContent(m.optString("Content"));
            info.setUrl(m.optString("Url"));
            info.setChannelId(m.optString("SN")); // the list's adapter looks its device up by it
            info.setTime(m.optLong("Time") * 1000L);
            // A video message's send time is set to its time.
            info.setSendTime(m.optLong("Time") * 1000L);
        }
        return message;
    }

    @Override
    public List<PersonalMessageInfo> getPersonalMessagePage(long lastId, int pageSize, int timeout) throws ErrorInfo {
        List<PersonalMessageInfo> list = new ArrayList<>();
        // Empty serial and channel ask for the account's personal messages, not one device's.
        JSONArray messages = page(Message2.MessageType.UserPushMessage, "", "", lastId, pageSize);
        for (int i = 0; i < messages.length(); i++) {
            // One object per array entry, in the server's order, newest first.
            list.add(fill(new PersonalMessageInfo(), messages.optJSONObject(i)));
        }
        return list;
    }

    @Override
    public List<VideoMessageInfo> getVideoMessagePage(String deviceSn, String channelId, long lastId, int pageSize,
                                                      int timeout) throws ErrorInfo {
        List<VideoMessageInfo> list = new ArrayList<>();
        // Same mapping as the personal page, with the serial and channel narrowing the server's
        // query.
        JSONArray messages = page(Message2.MessageType.VideoMessage, deviceSn, channelId, lastId, pageSize);
        for (int i = 0; i < messages.length(); i++) {
            list.add(fill(new VideoMessageInfo(), messages.optJSONObject(i)));
        }
        return list;
    }

    /**
     * Answers an empty list whatever is asked; the same holds for getBoxPage.
     */
    @Override
    public List<ChannelInfo> getChannelPage(long lastId, String channel, String startTime, int pageSize, int timeout) {
        return new ArrayList<>();
    }

    @Override
    public List<SystemMessageInfo> getSystemMessagePage(long lastId, int pageSize, int timeout) throws ErrorInfo {
        List<SystemMessageInfo> list = new ArrayList<>();
        JSONArray messages = page(Message2.MessageType.SystemMessage, "", "", lastId, pageSize);
        for (int i = 0; i < messages.length(); i++) {
            list.add(fill(new SystemMessageInfo(), messages.optJSONObject(i)));
        }
        return list;
    }

    @Override
    public List<BoxInfo> getBoxPage(long lastId, int pageSize, int timeout) {
        return new ArrayList<>();
    }

    /**
     * The records a peripheral's alarm links to: one per channel of its gateway device (shortId),
     * at the time of the peripheral's (messageType) latest alarm, each titled by the device's serial.
     */
    @Override
    public List<AlarmRecord> getMessages(String messageType, String shortId, long messageId, int timeout) {
        List<AlarmRecord> records = new ArrayList<>();
        // With no latest alarm there is nothing to link to, so the list comes back empty.
        PushMessage alarm = AlarmMessageManager.getInstance().findLatestAlarm(shortId, messageType, FIRST, LAST);
        if (alarm == null) {
            return records;
        }
        // One record per channel id of the device. Every record carries the same alarm timestamp,
        // so they all point at that moment.
        for (String channelId : AppSession.getChannelManager().getChannelNumList(shortId, false).getChannelIds()) {
            AlarmRecord record = new AlarmRecord();
            record.setDeviceSn(shortId);
            record.setTitle(shortId);
            record.setChannelIndex(channelId);
            // Named by the account's channel when it has one, otherwise by the alarm's subtitle.
            record.setChannelName(boxName(shortId, channelId, alarm));
            record.setTimestamp(alarm.getTimestamp());
            records.add(record);
        }
        return records;
    }

    /** Per type asked, its newest message: id, time (s) and title; a type with none is left out. */
    @Override
    public List<MessageTypeParser> getMessageTypes(List<String> types, int timeout) throws ErrorInfo {
        List<MessageTypeParser> summaries = new ArrayList<>();
        for (String type : types) {
            // lastId -1 with a count of 1 asks for the newest message of that type only.
            JSONArray newest = page(MessageTypeParser.parse(type), "", "", -1, 1);
            if (newest.length() > 0) {
                MessageTypeParser summary = new MessageTypeParser();
                summary.type = MessageTypeParser.parse(type);
                summary.setMessageId(newest.optJSONObject(0).optLong("MessageID"));
                // Time is kept in seconds here, unlike fill, which turns it into milliseconds.
                summary.setTimestamp(newest.optJSONObject(0).optLong("Time"));
                summary.rawValue = newest.optJSONObject(0).optString("Title");
                summaries.add(summary);
            }
        }
        return summaries;
    }

    @Override
    public boolean deleteMessages(List<Long> messageIds, int timeout) throws ErrorInfo {
        try {
            // The ids go as a JSON array under "MessageIDs". A failing Result throws through
            // answer; otherwise true.
            answer(Easy4IpComponentApi.instance().DeleteMessages(new JSONObject().put("MessageIDs", new JSONArray(messageIds)).toString()));
            return true;
        } catch (JSONException e) {
            throw new ErrorInfo(1);
        }
    }

    /** No box or message is kept on the server: 4003 (none). */
    @Override
    public BoxInfo getBoxDetail(long boxId, int timeout) throws ErrorInfo {
        throw new ErrorInfo(4003);
    }

    @Override
    public SystemMessageInfo getMessageDetail(long messageId, int timeout) throws ErrorInfo {
        JSONObject m = answer(Easy4IpComponentApi.instance().GetMessageDetail(messageId));
        // Only a system message is accepted; any other type gives 4003.
        if (!Message2.MessageType.SystemMessage.name().equals(m.optString("Type"))) {
            throw new ErrorInfo(4003);
        }
        return fill(new SystemMessageInfo(), m);
    }

    /** A channel's box is named by the account's channel, a peripheral's by the message's own name. */
    private static String boxName(String deviceId, String channelId, PushMessage latest) {
        try {
            // A lookup error is printed and ignored. A non-ChannelInfo answer or a null name also
            // falls back to the message's subtitle.
            Object channel = AppSession.getChannelManager().getChannelInfo(deviceId, channelId);
            if (channel instanceof ChannelInfo && ((ChannelInfo) channel).getName() != null) {
                return ((ChannelInfo) channel).getName();
            }
        } catch (ErrorInfo e) {
            e.printStackTrace();
        }
        return latest.getSubtitle();
    }

    private static void addBox(List<ChannelMessage> boxes, String deviceId, String channelId,
                               ChannelMessage.MessageSourceType type, PushMessage latest) {
        // A channel or accessory with no stored message gets no box.
        if (latest == null) {
            return;
        }
        ChannelMessage box = new ChannelMessage();
        box.setDeviceId(deviceId);
        box.setChannelId(channelId);
        box.setSourceType(type.ordinal());
        // Only accessory boxes carry the message's accessory type; channel boxes get "".
        box.setMsgType(type == ChannelMessage.MessageSourceType.Ap ? latest.getApType() : "");
        box.setMessageId(latest.getMessageId());
        box.setAlarmType(latest.getAlarmType());
        box.setTimeText(latest.getTimeText());
        box.setTime(latest.getTimestamp());
        box.setName(boxName(deviceId, channelId, latest));
        // The box kept earlier for the same child id supplies the starting count and the time up
        // to which messages were already counted.
        ChannelMessage kept = ChannelLatestMessageManager.getInstance().findBox(box.getChildId());
        int unread = kept == null ? 0 : kept.getUnreadCount();
        for (PushMessage message : MessageRepository.getInstance().queryMessages(type.ordinal(), deviceId, channelId,
                FIRST, LAST)) {
            // A message adds 1 only when it is unread and, for a kept box, newer than the kept
            // box's time. Example: kept count 2 at time 100, with unread messages at 90 and 120
            // and a read one at 130, gives 2 + 1 = 3. With no kept box, every unread message
            // counts.
            unread += message.isRead() || kept != null && message.getTimestamp() <= kept.getTimestamp() ? 0 : 1;
        }
        box.setUnreadCount(unread);
        boxes.add(box);
    }

    /** The newest personal, system and video message from the cloud's message server, through the presenter. */
    @Override
    public void requestSummaries(Handler handler) {
        // The presenter fetches the summaries and answers the handler.
        presenter().fetchMessageTypes(handler);
    }

    @Override
    public void subscribeMessages(Subscriber subscriber) {
        // The subscriber receives the repository's box list whenever it is published.
        MessageRepository.getInstance().getBoxesObservable().subscribe(subscriber);
    }

    @Override
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public void clearCache() {
        // Clears the repository's cache only; the alarm stores are not touched.
        MessageRepository.getInstance().clearCache();
    }
}

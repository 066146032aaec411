package com.mm.android.session;

import android.os.Handler;

import com.mm.android.messagemodule.presenter.MessagePageCache;
import com.mm.android.messagemodule.presenter.MessageRepository;
import com.mm.android.messagemodule.support.MessageConstants;
import com.mm.android.mobilecommon.entity.message.Message2;
import com.mm.android.mobilecommon.entity.message.PushMessage;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.task.HandlerOnSubscribe;
import com.mm.android.mobilecommon.task.TaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

/**
 * The message lists over what this phone stored: alarm messages come from MessageRepository. The
 * personal, system and video messages live on the cloud's message server (the MessageService):
 * system messages are paged by the message module's MessagePresenter, personal and video messages
 * here; a next page is added to the list shown so far, and the whole list is answered (what 1),
 * 4003 when there is none. Loaded by AppSession by name.
 */
public class LocalDataManager implements com.mm.android.bridge.manager.DataManager {

    /** The stored messages of the device part in the time range ("yyyy-MM-dd HH:mm:ss"). */
    @Override
    public void loadMessages(int type, String deviceId, String childId, String startTime, String endTime,
                             Subscriber<List<PushMessage>> subscriber) {
        MessageRepository.getInstance().loadMessages(type, deviceId, childId, startTime, endTime).subscribe(subscriber);
    }

    /** Marks the messages read. */
    @Override
    public void updateMessages(int type, List<Long> messageIds) {
        MessageRepository.getInstance().deleteByIds(type, messageIds);
    }

    @Override
    public void deleteMessages(List<Long> messageIds, Handler handler) {
        LocalMessageManager.presenter().deleteMessages(messageIds, handler);
    }

    private final TaskScheduler tasks = new TaskScheduler();
    /** The personal list (key "") and video lists (key device/channel) shown so far. */
    private final Map<String, List<Message2>> shown = new HashMap<>();

    /** The personal messages (deviceSn null) or the video messages of the device and channel. */
    private void page(final String deviceSn, final String channelId, final boolean more, Handler handler) {
        tasks.runOnExecutor(new HandlerOnSubscribe(handler) {
            @Override
            public void execute() throws ErrorInfo {
                String key = deviceSn == null ? "" : deviceSn + "/" + channelId;
                List<Message2> list;
                synchronized (shown) {
                    list = more && shown.containsKey(key) ? shown.get(key) : new ArrayList<Message2>();
                    shown.put(key, list);
                }
                long lastId = list.isEmpty() ? -1 : list.get(list.size() - 1).getMessageId();
                MessageService service = AppSession.getMessageService();
                List<? extends Message2> page = deviceSn == null
                        ? service.getPersonalMessagePage(lastId, MessageConstants.pageSize, MessagePageCache.timeout)
                        : service.getVideoMessagePage(deviceSn, channelId, lastId, MessageConstants.pageSize, MessagePageCache.timeout);
                if (page.isEmpty()) {
                    throw new ErrorInfo(4003);
                }
                list.addAll(page);
                Handler handler = getHandler();
                if (handler != null) {
                    handler.obtainMessage(1, new ArrayList<>(list)).sendToTarget();
                }
            }
        });
    }

    @Override
    public void requestPersonalMessages(Handler handler) {
        page(null, null, false, handler);
    }

    @Override
    public void requestMorePersonalMessages(Handler handler) {
        page(null, null, true, handler);
    }

    @Override
    public void requestSystemMessages(Handler handler) {
        LocalMessageManager.presenter().getSystemMessageList(handler);
    }

    @Override
    public void requestMoreSystemMessages(Handler handler) {
        LocalMessageManager.presenter().fetchSystemMessages(handler);
    }

    @Override
    public void requestNewVideoMessages(String deviceSnCode, String channelIndex, Handler handler) {
        page(deviceSnCode == null ? "" : deviceSnCode, channelIndex == null ? "" : channelIndex, false, handler);
    }

    /** From the message server's records of the device and message type. */
    @Override
    public void queryRecords(final String deviceSnCode, final String messageType, String channelIndex, Handler handler) {
        tasks.runOnExecutor(new HandlerOnSubscribe(handler) {
            @Override
            public void execute() throws ErrorInfo {
                Handler handler = getHandler();
                if (handler == null) {
                    return;
                }
                try {
                    handler.obtainMessage(1, AppSession.getMessageService().getMessages(messageType, deviceSnCode, 0, 0)).sendToTarget();
                } catch (com.mm.android.mobilecommon.exception.ErrorInfo e) {
                    handler.obtainMessage(2, e.errorCode, 0).sendToTarget();
                }
            }
        });
    }

    @Override
    public void requestMoreVideoMessages(String deviceSnCode, String channelIndex, Handler handler) {
        page(deviceSnCode == null ? "" : deviceSnCode, channelIndex == null ? "" : channelIndex, true, handler);
    }
}

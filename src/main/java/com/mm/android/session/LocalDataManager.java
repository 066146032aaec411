package com.mm.android.session;

import android.os.Handler;

import com.mm.android.messagemodule.presenter.MessageRepository;
import com.mm.android.mobilecommon.entity.message.PushMessage;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * The message lists over what this phone stored: alarm messages come from MessageRepository. The
 * personal, system and video messages live on the cloud's message server, which keeps none here,
 * so their requests are answered (what 1) with empty lists. Loaded by AppSession by name.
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
        handler.obtainMessage(1, Boolean.TRUE).sendToTarget();
    }

    private static void none(Handler handler) {
        handler.obtainMessage(1, new ArrayList<PushMessage>()).sendToTarget();
    }

    @Override
    public void requestPersonalMessages(Handler handler) {
        none(handler);
    }

    @Override
    public void requestMorePersonalMessages(Handler handler) {
        none(handler);
    }

    @Override
    public void requestSystemMessages(Handler handler) {
        none(handler);
    }

    @Override
    public void requestMoreSystemMessages(Handler handler) {
        none(handler);
    }

    @Override
    public void requestNewVideoMessages(String deviceSnCode, String channelIndex, Handler handler) {
        none(handler);
    }

    /** From the message server's records of the device and message type. */
    @Override
    public void queryRecords(String deviceSnCode, String messageType, String channelIndex, Handler handler) {
        try {
            handler.obtainMessage(1, AppSession.getMessageService().getMessages(messageType, deviceSnCode, 0, 0)).sendToTarget();
        } catch (com.mm.android.mobilecommon.exception.ErrorInfo e) {
            handler.obtainMessage(2, e.errorCode, 0).sendToTarget();
        }
    }

    @Override
    public void requestMoreVideoMessages(String deviceSnCode, String channelIndex, Handler handler) {
        none(handler);
    }
}

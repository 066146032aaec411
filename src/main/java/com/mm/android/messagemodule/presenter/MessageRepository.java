/*
 * Singleton that fronts two in-memory caches, push messages in remoteDataSource and message boxes
 * in localDataSource, together with the managers that store them. Message calls take an int type:
 * the Ap ordinal routes to AlarmMessageManager and any other value to AlarmMessageManager2, and
 * the status, save and delete calls change the cached list under remoteLock before the store. Box
 * calls pair ChannelLatestMessageManager with the ChildMessageList under localLock. loadMessages
 * and getBoxesObservable read memory first and fall back to a manager only when it yields nothing.
 */
package com.mm.android.messagemodule.presenter;

import com.mm.android.session.AppSession;
import com.mm.android.messagemodule.alarm.AlarmMessageList;
import com.mm.android.messagemodule.alarm.AlarmMessageManager;
import com.mm.android.messagemodule.alarm.AlarmMessageManager2;
import com.mm.android.messagemodule.alarm.ChannelLatestMessageManager;
import com.mm.android.messagemodule.alarm.ChildMessageList;
import com.mm.android.mobilecommon.data.DataSource;
import com.mm.android.mobilecommon.data.MemoryListSource;
import com.mm.android.mobilecommon.entity.message.ChannelMessage;
import com.mm.android.mobilecommon.entity.message.ChannelMessage.MessageSourceType;
import com.mm.android.mobilecommon.entity.message.PushMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class MessageRepository {

    private Object localLock;
    private final Object remoteLock;
    /**
     * ChildMessageList of ChannelMessage boxes; every access here takes localLock.
     */
    private DataSource localDataSource;
    /**
     * AlarmMessageList of PushMessage entries; every access here takes remoteLock.
     */
    private DataSource remoteDataSource;
    private static volatile MessageRepository instance;

    /**
     * Double-checked locking on a volatile field, so concurrent first calls build one instance.
     */
    public static MessageRepository getInstance() {
        if (instance == null) {
            synchronized (MessageRepository.class) {
                if (instance == null) {
                    instance = new MessageRepository();
                }
            }
        }
        return instance;
    }

    private MessageRepository() {
        this.localLock = new Object();
        this.remoteLock = new Object();
        this.localDataSource = new ChildMessageList();
        this.remoteDataSource = new AlarmMessageList();
    }

    public PushMessage getMessageById(int type, long messageId) {
        if (MessageSourceType.Ap.ordinal() == type) {
            return AlarmMessageManager.getInstance().findByMessageId(messageId);
        }
        return AlarmMessageManager2.getInstance().getMessage(messageId);
    }

    public List<PushMessage> getMessages(boolean sort) {
        List<PushMessage> ayList;
        synchronized (this.remoteLock) {
            ayList = ((MemoryListSource)remoteDataSource).getItems();
            if (sort) {
                // Newest first: the comparator compares the right timestamp to the left, so
                // timestamps 5 and 9 come out as 9, 5. The sort is applied to the list getItems
                // returns, under remoteLock.
                Collections.sort(ayList, new Comparator<PushMessage>() {
                    @Override
                    public int compare(PushMessage objectL, PushMessage objectR) {
                        return Long.valueOf(objectR.getTimestamp()).compareTo(objectL.getTimestamp());
                    }
                });
            }
        }
        return ayList;
    }

    /**
     * The cached messages of the device's channel within the time range, newest first, taken out of
     * the cache when remove is set: the day pages a pager holds share the cache, each its own day.
     */
    private List<PushMessage> getMessages(String deviceId, String channelId, String startTime, String endTime, boolean remove) {
        List<PushMessage> messages = new ArrayList<>();
        synchronized (this.remoteLock) {
            // getMessages(true) re-enters remoteLock, which Java allows for the same thread, and
            // the iterator's own remove keeps deleting during the walk legal.
            for (Iterator<PushMessage> cached = getMessages(true).iterator(); cached.hasNext(); ) {
                PushMessage message = cached.next();
                // Times compare as strings, both ends inclusive, so the bounds must share the
                // alarm time format for text order to match time order.
                if (deviceId.equals(message.getDeviceId()) && channelId.equals(message.getChannelId())
                        && message.getAlarmTimeStr().compareTo(startTime) >= 0 && message.getAlarmTimeStr().compareTo(endTime) <= 0) {
                    messages.add(message);
                    if (remove) {
                        cached.remove();
                    }
                }
            }
        }
        return messages;
    }

    public List<ChannelMessage> getMessageBoxes(boolean sort, boolean removeChildren) {
        List<ChannelMessage> ayList;
        synchronized (this.localLock) {
            ayList = ((MemoryListSource)localDataSource).getItems();
            if (removeChildren) {
                // Missing children are collected first and removed after the loop, since removing
                // inside the for-each would break the iteration.
                List<ChannelMessage> removeList = new ArrayList<ChannelMessage>();
                for (ChannelMessage message : ayList) {
                    // A box is kept only while the device cache still has its child id.
                    if (! AppSession.getDeviceCache().isChildExist(message.getChildId())) {
                        removeList.add(message);
                    }
                }
                ayList.removeAll(removeList);
            }
            if (sort) {
                Collections.sort(ayList, new Comparator<ChannelMessage>() {
                    @Override
                    public int compare(ChannelMessage objectL, ChannelMessage objectR) {
                        return Long.valueOf(objectR.getTimestamp()).compareTo(objectL.getTimestamp());
                    }
                });
            }
        }
        return ayList;
    }

    /**
     * Cached messages of the device's channel within the time range win. first() keeps the first
     * list emitted, and the store query for the type runs only when the cache holds none.
     */
    public Observable<List<PushMessage>> loadMessages(final int type, final String longid, final String shortId, final String channel, final String boxAllocId) {

        Observable remoteObservable = Observable.create(new Observable.OnSubscribe<List<PushMessage>>() {
            @Override
            public void call(Subscriber<? super List<PushMessage>> subscriber) {
                subscriber.onNext(ChannelMessage.MessageSourceType.Ap.ordinal() == type ? AlarmMessageManager.getInstance().queryAlarms(longid,shortId,channel,boxAllocId) : AlarmMessageManager2.getInstance().getMessages(longid,shortId,channel,boxAllocId));
            }
        });

        Observable localObservable = Observable.create(new Observable.OnSubscribe<List<PushMessage>>() {
            @Override
            public void call(Subscriber<? super List<PushMessage>> subscriber) {
               List<PushMessage> messages=getMessages(longid, shortId, channel, boxAllocId, false);
                if (messages.size()!=0) {
                    subscriber.onNext(messages);
                }else {
                    // Completing without an item lets concat subscribe to the store query, so an
                    // empty cache falls through to remoteObservable.
                    subscriber.onCompleted();
                }
            }
        });

        // Both sources are cold, so nothing runs until subscription, and first() unsubscribes
        // after one list, so remoteObservable needs no onCompleted.
        return  Observable.concat(localObservable,remoteObservable).first();
    }

    public void setMessageStatus(int type, long id, int flag) {
        // Memory list first, then the store picked by type; updateMessages, deleteByIds and
        // saveMessages use the same order.
        synchronized (this.remoteLock) {
            ((AlarmMessageList) remoteDataSource).setFlagById(id, flag);
        }
        if (MessageSourceType.Ap.ordinal() == type) {
            AlarmMessageManager.getInstance().updateQueryFlag(id, flag);
        } else {
            AlarmMessageManager2.getInstance().updateFlag(id, flag);
        }
    }

    public void updateMessages(int type,List<PushMessage> messages) {
        synchronized (this.remoteLock) {
            ((AlarmMessageList) remoteDataSource).save(messages);
        }
        if (MessageSourceType.Ap.ordinal() == type) {
            AlarmMessageManager.getInstance().saveAlarms(messages);
        } else {
            AlarmMessageManager2.getInstance().saveEntities(messages);
        }
    }

    public void addMessageBox(ChannelMessage messageBox) {
        // Box changes write ChannelLatestMessageManager before the box list; removeBoxByName and
        // updateBoxByName follow this order.
        ChannelLatestMessageManager.getInstance().addBox(messageBox);
        synchronized (this.localLock) {
            ((ChildMessageList) localDataSource).addChild(messageBox);
        }
    }

    public void removeBoxByName(String name) {
        ChannelLatestMessageManager.getInstance().removeBox(name);
        synchronized (this.localLock) {
            ((ChildMessageList) localDataSource).removeChild(name);
        }
    }

    public void updateBoxCount(String name, int messageCount) {
        int count;
        synchronized (this.localLock) {
            // The count setUnreadCount returns, rather than messageCount, is what reaches
            // ChannelLatestMessageManager, and that call runs after the lock is released.
            count = ((ChildMessageList) localDataSource).setUnreadCount(name, messageCount);
        }
        ChannelLatestMessageManager.getInstance().setUnreadCount(name, count);
    }

    public void updateBoxes(List<ChannelMessage> messageBoxes) {
        // Saves into the box list first, then writes the same boxes to the latest-message manager.
        synchronized (this.localLock) {
            this.localDataSource.save(messageBoxes);
        }
        ChannelLatestMessageManager.getInstance().write(messageBoxes);
    }

    public boolean hasMessage(int type, String longId, String Id) {
        if (MessageSourceType.Ap.ordinal() == type) {
            return AlarmMessageManager.getInstance().hasMessage(longId, Id);
        }
        return AlarmMessageManager2.getInstance().hasMessage(longId, Id);
    }

    public List<PushMessage> queryMessages(int type, String shortId, String channel, String startTime, String endTime) {
        // Reads the store only, never the cached list; loadAndCacheMessages builds on it.
        if (MessageSourceType.Ap.ordinal() == type) {
            return AlarmMessageManager.getInstance().queryAlarms(shortId, channel, startTime, endTime);
        }
        return AlarmMessageManager2.getInstance().getMessages(shortId, channel, startTime, endTime);
    }

    public void clearCache() {
        // Resets only the three managers; neither in-memory list is cleared here.
        ChannelLatestMessageManager.getInstance().resetInstance();
        AlarmMessageManager.getInstance().resetInstance();
        AlarmMessageManager2.getInstance().resetInstance();
    }

    public void deleteByIds(int type, List<Long> ids) {
        // Marks the ids as read in memory and store; no message is removed.
        synchronized (this.remoteLock) {
            ((AlarmMessageList) remoteDataSource).markReaded(ids);
        }
        if (MessageSourceType.Ap.ordinal() == type) {
            AlarmMessageManager.getInstance().markReadByIds(ids);
        } else {
            AlarmMessageManager2.getInstance().markReadByIds(ids);
        }
    }

    public void updateBoxByName(String name) {
        ChannelLatestMessageManager.getInstance().updateBox(name);
        synchronized (this.localLock) {
            ((ChildMessageList) localDataSource).updateChild(name);
        }
    }

    public void cacheMessages(List<PushMessage> messages) {
        // Replaces the whole cached message list with messages; the store is not touched.
        clearMessages();
        synchronized (this.remoteLock) {
            ((AlarmMessageList) remoteDataSource).save(messages);
        }
    }

    public void clearAll(boolean clearLatest) {
        // Empties the box list; the push message list is not touched and
        // ChannelLatestMessageManager is cleared only when clearLatest is set.
        if (clearLatest) {
            ChannelLatestMessageManager.getInstance().clearAll();
        }
        synchronized (this.localLock) {
            this.localDataSource.clear();
        }
    }

    public PushMessage findMessage(int type, String shortId, String channel, String startTime, String endTime) {
        // Latest single message in the range, from the store chosen by type; the cached list is
        // not consulted.
        if (MessageSourceType.Ap.ordinal() == type) {
            return AlarmMessageManager.getInstance().findLatestAlarm(shortId, channel, startTime, endTime);
        }
        return AlarmMessageManager2.getInstance().getLatestMessage(shortId, channel, startTime, endTime);
    }

    public Observable<List<ChannelMessage>> getBoxesObservable() {

        synchronized (this.localLock){
            // concat with first() gives the local load's first emission, and subscribes to the
            // latest-message manager only if the local source completes without one.
            return Observable.concat(localDataSource.load(),ChannelLatestMessageManager.getInstance().observeLatest()).first();
        }

    }

    public void saveMessages(int type, List<PushMessage> messages) {
        // Removes the messages from the cached list and deletes them from the store chosen by
        // type.
        synchronized (this.remoteLock) {
            ((AlarmMessageList) remoteDataSource).removeItems(messages);

        }
        if (MessageSourceType.Ap.ordinal() == type) {
            AlarmMessageManager.getInstance().deleteAlarms(messages);
        } else {
            AlarmMessageManager2.getInstance().deleteEntities(messages);
        }
    }

    public void clearMessages() {
        synchronized (this.remoteLock) {
            remoteDataSource.clear();
        }
    }

    /**
     * Drops the range's messages from the cached list before the store deletes the range.
     */
    public void deleteMessagesByQuery(int type, String shortID, String channel, String startTime, String tag) {
        synchronized (this.remoteLock) {
            // The returned list is discarded; the call is made for its removal, with tag as the
            // end time.
            getMessages(shortID, channel, startTime, tag, true);
        }
        if (MessageSourceType.Ap.ordinal() == type) {
            AlarmMessageManager.getInstance().deleteInRange(shortID, channel, startTime, tag);
        } else {
            AlarmMessageManager2.getInstance().deleteRange(shortID, channel, startTime, tag);
        }
    }

    /**
     * The cached messages of the range are replaced with the query result, and the same list is
     * returned.
     */
    public List<PushMessage> loadAndCacheMessages(int type, String shortId, String channel, String startTime, String endTime) {
        List<PushMessage> list = queryMessages(type, shortId, channel, startTime, endTime);
        // The query runs before the lock; removing the old range and saving the new list happen
        // inside one remoteLock block, so a reader taking the lock sees the range either before or
        // after the replacement.
        synchronized (this.remoteLock) {
            getMessages(shortId, channel, startTime, endTime, true);
            remoteDataSource.save(list);
        }
        return list;
    }
}

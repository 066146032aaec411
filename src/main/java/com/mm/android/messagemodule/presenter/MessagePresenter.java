/*
 * Implements MessageContract by routing each call to one of two singletons bound in init:
 * MessageRepository for box lists, box edits, deletion by id and observable message loads, and
 * MessagePageCache for details, channels, boxes and system messages. Handler-based methods wrap
 * their work in a HandlerOnSubscribe, pass it to manager.runOnExecutor, and post the result back
 * as a message with what set to 1. hasMessage and fetchChannelMessages call AppSession's message
 * service directly instead of the cache. Subscriber-based methods subscribe at once and register
 * the Subscription with manager.
 */
package com.mm.android.messagemodule.presenter;

import android.content.Context;
import android.os.Handler;

import com.mm.android.session.AppSession;
import com.mm.android.provider.message.MessageContract;
import com.mm.android.mobilecommon.base.BaseComponent;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.mobilecommon.entity.message.AlarmRecord;
import com.mm.android.mobilecommon.entity.message.BoxInfo;
import com.mm.android.mobilecommon.entity.ChannelInfo;
import com.mm.android.mobilecommon.entity.message.ChannelMessage;
import com.mm.android.mobilecommon.entity.message.ChannelNumList;
import com.mm.android.mobilecommon.entity.message.MessageTypeParser;
import com.mm.android.mobilecommon.entity.message.SystemMessageInfo;
import com.mm.android.mobilecommon.task.HandlerOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class MessagePresenter extends BaseComponent implements MessageContract {
    private MessageRepository messageRepository;
    private MessagePageCache messageCache;

    @Override
    public List<ChannelMessage> getMessageBoxes(boolean emitCache, boolean requestRemote) {
        return messageRepository.getMessageBoxes(emitCache, requestRemote);
    }

    @Override
    public void reset() {
        messageRepository.clearCache();
    }

    /**
     * Asks the remote service, on the executor, whether a device channel has messages; the fetched
     * records go into a new list that nothing here keeps, so only the boolean reaches the handler.
     */
    @Override
    public void hasMessage(final int type, final String deviceId, final String channelId, Handler handler) {
        HandlerOnSubscribe resultsOnSubscribe = new HandlerOnSubscribe(handler) {
            @Override
            public void execute() throws ErrorInfo {
                boolean hasMessage = false;
                // type is compared with the ordinal of MessageSourceType.Ap: that value uses the
                // unpaged fetch, and every other value uses the paged one.
                if (ChannelMessage.MessageSourceType.Ap.ordinal() == type) {
                    hasMessage = AppSession.getMessageService().fetchRemoteMessages(deviceId, channelId, new ArrayList(), MessagePageCache.timeout);
                } else {
                    hasMessage = AppSession.getMessageService().fetchRemoteMessagesPaged(deviceId, channelId, new ArrayList(), MessagePageCache.timeout);
                }

                if (null == messageCache) {
                    new ErrorInfo(4002);
                }
                // The Boolean result goes out as obj with what 1, using handler directly without
                // the null check that several methods below apply.
                handler.obtainMessage(1, hasMessage).sendToTarget();
            }
        };
        manager.runOnExecutor(resultsOnSubscribe);
    }

    @Override
    public void loadMessages(int type, String deviceId, String channelId, String tag, String msgId, Subscriber subscriber) {
        // The repository builds the Observable; the caller's subscriber is attached here, and the
        // Subscription is kept in manager rather than returned.
        Observable messages = messageRepository.loadMessages(type, deviceId, channelId, tag, msgId);
        Subscription subscription = messages.subscribe(subscriber);
        manager.addSubscription(subscription);
    }

    @Override
    public void removeMessages(int type, List<Long> messageIds) {
        messageRepository.deleteByIds(type, messageIds);
    }

    /**
     * Before init has bound the cache, a read notice is dropped without error.
     */
    @Override
    public void onMessageRead(long messageId) {
        if (null == messageCache) {
            return;
        }
        messageCache.onMessageRead(messageId);
    }

    /**
     * Runs the cache lookup for one system message off the calling thread and posts the
     * SystemMessageInfo as obj.
     */
    @Override
    public void getMessageDetail(final long messageId, Handler handler) {
        HandlerOnSubscribe resultsOnSubscribe = new HandlerOnSubscribe(handler) {
            @Override
            public void execute() throws ErrorInfo {
                if (null == messageCache) {
                    new ErrorInfo(4002);
                }
                SystemMessageInfo messageInfo = messageCache.getMessageDetail(messageId);
                handler.obtainMessage(1, messageInfo).sendToTarget();
            }
        };
        manager.runOnExecutor(resultsOnSubscribe);
    }

    /**
     * Posts the list object returned by the cache as it is; this method makes no copy of it.
     */
    @Override
    public void getSystemMessageList(Handler handler) {
        HandlerOnSubscribe resultsOnSubscribe = new HandlerOnSubscribe(handler) {
            @Override
            public void execute() throws ErrorInfo {
                List<SystemMessageInfo> boxes = messageCache.getBoxes();
                handler.obtainMessage(1, boxes).sendToTarget();
            }
        };
        manager.runOnExecutor(resultsOnSubscribe);
    }

    /**
     * Adds the box first, then asks the repository to check that box's device and channel for
     * messages, so the check is issued only after the add returns.
     */
    @Override
    public void addMessageBox(ChannelMessage channelMessage) {
        messageRepository.addMessageBox(channelMessage);
        messageRepository.hasMessage(channelMessage.getType(), channelMessage.getDeviceId(), channelMessage.getChannelId());
    }

    @Override
    public void removeBox(String boxName) {
        messageRepository.removeBoxByName(boxName);
    }

    @Override
    public void updateBoxCount(String boxName, int count) {
        messageRepository.updateBoxCount(boxName, count);
    }

    @Override
    public void fetchMessages(final String deviceId, final String subNo, final long boxId, Handler handler) {
        HandlerOnSubscribe resultsOnSubscribe = new HandlerOnSubscribe(handler) {
            @Override
            public void execute() throws ErrorInfo {

                if (null == messageCache) {
                    new ErrorInfo(4002);
                }
                List<AlarmRecord> messages = messageCache.fetchMessages(deviceId, subNo, boxId);
                // The handler is read again at post time through getHandler(); if that yields
                // null, the fetched records are discarded instead of posted.
                Handler handler = getHandler();
                if (null != handler) {
                    handler.obtainMessage(1, messages).sendToTarget();
                }
            }
        };
        manager.runOnExecutor(resultsOnSubscribe);
    }

    /**
     * Fetches channels for a device from the cache on the executor, passing subDetailUrl through,
     * and posts them only if getHandler() still returns a handler.
     */
    @Override
    public void fetchChannels(final String deviceId, final String subDetailUrl, Handler handler) {
        HandlerOnSubscribe resultsOnSubscribe = new HandlerOnSubscribe(handler) {
            @Override
            public void execute() throws ErrorInfo {

                if (null == messageCache) {
                    new ErrorInfo(4002);
                }
                List<ChannelInfo> infos = messageCache.fetchChannels(deviceId, subDetailUrl);
                Handler handler = getHandler();
                if (null != handler) {
                    handler.obtainMessage(1, infos).sendToTarget();
                }
            }
        };
        manager.runOnExecutor(resultsOnSubscribe);
    }

    @Override
    public void removeBoxes(List<String> boxNames) {
        // An empty list returns at once; otherwise each name is removed by its own repository
        // call, in list order. A null list throws NullPointerException here.
        if (0 == boxNames.size()) {
            return;
        }
        for (String name : boxNames) {
            messageRepository.removeBoxByName(name);
        }
    }

    @Override
    public void fetchChannelMessages(final List<ChannelNumList> channelNumList, Handler handler) {
        HandlerOnSubscribe resultsOnSubscribe = new HandlerOnSubscribe(handler) {
            @Override
            public void execute() throws ErrorInfo {

                if (null == messageCache) {
                    new ErrorInfo(4002);
                }
                List infos = null;
                // With an empty channelNumList no remote query is made and null is posted as obj,
                // so the receiver must accept a null result.
                if (channelNumList.size() > 0) {
                    infos = AppSession.getMessageService().queryChannelMessages(channelNumList, MessagePageCache.timeout);
                }
                handler.obtainMessage(1, infos).sendToTarget();
            }
        };
        manager.runOnExecutor(resultsOnSubscribe);
    }

    @Override
    public void getBoxes(Subscriber subscriber) {
        // A null subscriber is ignored: nothing is subscribed and nothing is added to manager.
        if (null == subscriber) {
            return;
        }

        Subscription subscription = messageRepository.getBoxesObservable().subscribe(subscriber);
        manager.addSubscription(subscription);
    }

    @Override
    public void clearAll(boolean refreshFromRemote) {
        // Passes the flag straight to the repository; reset calls clearCache instead, a separate
        // repository operation.
        messageRepository.clearAll(refreshFromRemote);
    }

    /**
     * Looks up one BoxInfo by item id in the cache on the executor and posts it as obj.
     */
    @Override
    public void getBoxDetail(final long itemId, Handler handler) {
        HandlerOnSubscribe resultsOnSubscribe = new HandlerOnSubscribe(handler) {
            @Override
            public void execute() throws ErrorInfo {

                if (null == messageCache) {
                    new ErrorInfo(4002);
                }
                BoxInfo info = messageCache.getBoxDetail(itemId);
                handler.obtainMessage(1, info).sendToTarget();
            }
        };
        manager.runOnExecutor(resultsOnSubscribe);
    }

    /**
     * Loads system messages through the cache on the executor; the result is discarded if
     * getHandler() returns null at post time.
     */
    @Override
    public void fetchSystemMessages(Handler handler) {
        HandlerOnSubscribe resultsOnSubscribe = new HandlerOnSubscribe(handler) {
            @Override
            public void execute() throws ErrorInfo {

                if (null == messageCache) {
                    new ErrorInfo(4002);
                }
                List<SystemMessageInfo> infos = messageCache.fetchSystemMessages();
                Handler handler = getHandler();
                if (null != handler) {
                    handler.obtainMessage(1, infos).sendToTarget();
                }
            }
        };
        manager.runOnExecutor(resultsOnSubscribe);
    }

    /**
     * Reads the channels under a device and subNo from the cache, posting them only when a handler
     * is still available.
     */
    @Override
    public void getChannels(final String deviceId, final String subNo, Handler handler) {
        HandlerOnSubscribe resultsOnSubscribe = new HandlerOnSubscribe(handler) {
            @Override
            public void execute() throws ErrorInfo {

                if (null == messageCache) {
                    new ErrorInfo(4002);
                }
                List<ChannelInfo> infos = messageCache.getChannels(deviceId, subNo);
                Handler handler = getHandler();
                if (null != handler) {
                    handler.obtainMessage(1, infos).sendToTarget();
                }
            }
        };
        manager.runOnExecutor(resultsOnSubscribe);
    }

    @Override
    public void updateBoxes(List<ChannelMessage> msgs) {
        // Hands the whole list to the repository in one call, unlike removeBoxes, which makes one
        // call per name.
        messageRepository.updateBoxes(msgs);
    }

    @Override
    public void deleteMessages(final List<Long> ids, Handler handler) {
        HandlerOnSubscribe resultsOnSubscribe = new HandlerOnSubscribe(handler) {
            @Override
            public void execute() throws ErrorInfo {

                if (null == messageCache) {
                    // A missing cache is thrown as ErrorInfo 4002 out of execute, so this code
                    // posts nothing in that case; on success the Boolean from deleteMessages is
                    // posted.
                    throw new ErrorInfo(4002);
                } else {
                    boolean result = messageCache.deleteMessages(ids);
                    handler.obtainMessage(1, result).sendToTarget();
                }
            }
        };
        manager.runOnExecutor(resultsOnSubscribe);
    }

    /**
     * Loads the message type list from the cache and posts it only if getHandler() is non-null.
     */
    @Override
    public void fetchMessageTypes(Handler handler) {
        HandlerOnSubscribe resultsOnSubscribe = new HandlerOnSubscribe(handler) {
            @Override
            public void execute() throws ErrorInfo {

                if (null == messageCache) {
                    new ErrorInfo(4002);
                }
                List<MessageTypeParser> infos = messageCache.fetchMessageTypes();
                Handler handler = getHandler();
                if (null != handler) {
                    handler.obtainMessage(1, infos).sendToTarget();
                }
            }
        };
        manager.runOnExecutor(resultsOnSubscribe);
    }

    /**
     * Fetches child boxes from the cache off the calling thread, with the same late handler check
     * as fetchMessages.
     */
    @Override
    public void fetchChildBoxes(Handler handler) {
        HandlerOnSubscribe resultsOnSubscribe = new HandlerOnSubscribe(handler) {
            @Override
            public void execute() throws ErrorInfo {

                if (null == messageCache) {
                    new ErrorInfo(4002);
                }
                List<BoxInfo> infos = messageCache.fetchChildBoxes();
                Handler handler = getHandler();
                if (null != handler) {
                    handler.obtainMessage(1, infos).sendToTarget();
                }
            }
        };
        manager.runOnExecutor(resultsOnSubscribe);
    }

    /**
     * Fetches box children from the cache on the executor and posts them only while a handler is
     * available.
     */
    @Override
    public void fetchBoxChildren(Handler handler) {
        HandlerOnSubscribe resultsOnSubscribe = new HandlerOnSubscribe(handler) {
            @Override
            public void execute() throws ErrorInfo {

                if (null == messageCache) {
                    new ErrorInfo(4002);
                }
                List<BoxInfo> infos = messageCache.fetchBoxChildren();
                Handler handler = getHandler();
                if (null != handler) {
                    handler.obtainMessage(1, infos).sendToTarget();
                }
            }
        };
        manager.runOnExecutor(resultsOnSubscribe);
    }

    /**
     * Calls the base init first, then binds both singletons; the repository-backed methods
     * dereference messageRepository with no null check, so they rely on this having run.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        messageCache = MessagePageCache.getInstance();
        messageRepository = MessageRepository.getInstance();
    }
}

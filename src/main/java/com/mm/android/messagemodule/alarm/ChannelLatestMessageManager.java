package com.mm.android.messagemodule.alarm;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;
import com.mm.android.session.AppSession;
import com.mm.android.mobilecommon.entity.message.ChannelMessage;
import com.mm.android.mobilecommon.entity.message.dbEntity.ChannelLatestMessage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Keeps the latest message box of each channel (child) in the ChannelLatestMessage table, so the
 * boxes are there on the next start.
 */
public class ChannelLatestMessageManager {
    private static volatile ChannelLatestMessageManager instance;

    public static ChannelLatestMessageManager getInstance() {
        if (instance == null) {
            synchronized (ChannelLatestMessageManager.class) {
                if (instance == null) {
                    instance = new ChannelLatestMessageManager();
                }
            }
        }
        return instance;
    }

    public void resetInstance() {
        instance = null;
    }

    private Dao<ChannelLatestMessage, Integer> getDao() throws SQLException {
        return AppSession.getInstance().getDbHelper(AppSession.getInstance().getContext()).getDao(ChannelLatestMessage.class);
    }

    public void addBox(ChannelMessage box) {
        removeBox(box.getChildId());
        try {
            getDao().create(toEntity(box));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void write(List<ChannelMessage> boxes) {
        for (ChannelMessage box : boxes) {
            addBox(box);
        }
    }

    public void removeBox(String name) {
        try {
            DeleteBuilder<ChannelLatestMessage, Integer> deleteBuilder = getDao().deleteBuilder();
            deleteBuilder.where().eq("childId", name);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** The stored box of the name, or null when there is none. */
    public ChannelMessage findBox(String name) {
        try {
            ChannelLatestMessage entity = getDao().queryBuilder().where().eq("childId", name).queryForFirst();
            return entity == null ? null : toModel(entity);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setUnreadCount(String name, int count) {
        try {
            UpdateBuilder<ChannelLatestMessage, Integer> updateBuilder = getDao().updateBuilder();
            updateBuilder.where().eq("childId", name);
            updateBuilder.updateColumnValue("unreadCount", count);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The box has been opened: its messages count as read.
     */
    public void updateBox(String name) {
        setUnreadCount(name, 0);
    }

    public void clearAll() {
        try {
            TableUtils.clearTable(getDao().getConnectionSource(), ChannelLatestMessage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits the stored boxes once, or completes without emitting when there are none.
     */
    public Observable<List<ChannelMessage>> observeLatest() {
        return Observable.create(new Observable.OnSubscribe<List<ChannelMessage>>() {
            @Override
            public void call(Subscriber<? super List<ChannelMessage>> subscriber) {
                List<ChannelMessage> boxes = new ArrayList<>();
                try {
                    for (ChannelLatestMessage entity : getDao().queryForAll()) {
                        boxes.add(toModel(entity));
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (boxes.isEmpty()) {
                    subscriber.onCompleted();
                } else {
                    subscriber.onNext(boxes);
                }
            }
        });
    }

    private ChannelLatestMessage toEntity(ChannelMessage box) {
        ChannelLatestMessage entity = new ChannelLatestMessage();
        entity.setChildId(box.getChildId());
        entity.setDeviceId(box.getDeviceId());
        entity.setChannelId(box.getChannelId());
        entity.setTimestamp(box.getTimestamp());
        entity.setUnreadCount(box.getUnreadCount());
        return entity;
    }

    private ChannelMessage toModel(ChannelLatestMessage entity) {
        ChannelMessage box = new ChannelMessage();
        box.setChildId(entity.getChildId());
        box.setDeviceId(entity.getDeviceId());
        box.setChannelId(entity.getChannelId());
        box.setTimestamp(entity.getTimestamp());
        box.setUnreadCount(entity.getUnreadCount());
        return box;
    }
}

/*
 * Each method defers its work into Observable.fromCallable, so the login and device calls run only
 * on subscription, on the subscriber's thread. Each one logs in by entity with the session token,
 * reads the channel's motion config and releases the login after its device calls. A failed login
 * returns before anything is released. The query folds the grid into three on/off areas. The write
 * reads the config first, so every field it does not change goes back to the device as read.
 */
package com.mm.module.query.source;

import android.util.SparseBooleanArray;

import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.session.AppSession;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.device.query.result.MotionConfigResult;
import com.mm.motion.MotionDetectManager;

import java.util.concurrent.Callable;

import rx.Observable;

/**
 * The motion region is the channel's motion detect config: each area is a third of the region's
 * columns (left, middle, right) and is on when any of its cells is; the range is the detection
 * sensitivity. Results carry 20000 on success, otherwise the login or device error.
 */
public class CallInfoSourceImpl implements CallInfoSource {
    private static final int AREAS = 3;

    private static int firstColumn(CFG_MOTION_INFO info, int area) {
        // Integer division splits the columns into three runs that meet exactly. With 22 columns
        // the boundaries are 0, 7, 14 and 22, giving areas of 7, 7 and 8 columns. With fewer than
        // three columns some areas are empty, and an empty area always reads as off.
        return area * info.nMotionCol / AREAS;
    }

    @Override
    public Observable<MotionConfigResult> queryCallInfo(final DeviceEntity entity, final int channel) {
        return Observable.fromCallable(new Callable<MotionConfigResult>() {
            @Override
            public MotionConfigResult call() {
                LoginHandle handle = DeviceLoginHelper.getInstance().loginDeviceByEntity(entity, AppSession.getInstance().getToken());
                // A zero handle means the login failed, and its error code is returned with no
                // areas and a range of 0.
                if (handle.handle == 0) {
                    return new MotionConfigResult(handle.errorCode, new SparseBooleanArray(), 0);
                }
                CFG_MOTION_INFO info = new CFG_MOTION_INFO();
                int error = MotionDetectManager.getInstance().getMotionInfo(handle.handle, channel, info);
                // The login is released before the error check, so a failed read still frees it.
                LoginManager.instance().release(handle.deviceId);
                if (error != 0) {
                    return new MotionConfigResult(error, new SparseBooleanArray(), 0);
                }
                SparseBooleanArray states = new SparseBooleanArray();
                for (int area = 0; area < AREAS; area++) {
                    boolean on = false;
                    for (int row = 0; row < info.nMotionRow; row++) {
                        for (int col = firstColumn(info, area); col < firstColumn(info, area + 1); col++) {
                            // Any nonzero cell in any row of the area's columns turns the whole
                            // area on.
                            on |= info.byRegion[row][col] != 0;
                        }
                    }
                    states.put(area, on);
                }
                return new MotionConfigResult(20000, states, info.nSenseLevel);
            }
        });
    }

    @Override
    public Observable<Integer> queryChannelStatus(final DeviceEntity entity, final int channel,
                                                  final SparseBooleanArray states, final int range) {
        return Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                LoginHandle handle = DeviceLoginHelper.getInstance().loginDeviceByEntity(entity, AppSession.getInstance().getToken());
                if (handle.handle == 0) {
                    return handle.errorCode;
                }
                CFG_MOTION_INFO info = new CFG_MOTION_INFO();
                int error = MotionDetectManager.getInstance().getMotionInfo(handle.handle, channel, info);
                if (error == 0) {
                    boolean any = false;
                    for (int area = 0; area < AREAS; area++) {
                        // An area missing from states reads as false, so its cells are cleared.
                        boolean on = states.get(area);
                        any |= on;
                        for (int row = 0; row < info.nMotionRow; row++) {
                            for (int col = firstColumn(info, area); col < firstColumn(info, area + 1); col++) {
                                info.byRegion[row][col] = (byte) (on ? 1 : 0);
                            }
                        }
                    }
                    // Detection is enabled only when at least one area is on, so clearing all
                    // three areas also disables it.
                    info.bEnable = any;
                    info.nSenseLevel = range;
                    error = MotionDetectManager.getInstance().setMotionInfo(handle.handle, channel, info);
                }
                LoginManager.instance().release(handle.deviceId);
                // A failed read skips the write and returns the read's error, and success maps to
                // 20000.
                return error == 0 ? 20000 : error;
            }
        });
    }
}

package com.mm.module.query.source;

import android.util.SparseBooleanArray;

import com.cloud.db.entity.DeviceEntity;
import com.mm.device.query.result.MotionConfigResult;

import rx.Observable;

/**
 * Reads and writes a door station's motion region: three areas and a range in percent.
 */
public interface CallInfoSource {
    Observable<MotionConfigResult> queryCallInfo(DeviceEntity entity, int channel);

    Observable<Integer> queryChannelStatus(DeviceEntity entity, int channel, SparseBooleanArray states, int range);
}

/*
 * Runs the call-info source's channel-status and call-info queries on a new thread for each
 * subscription, and delivers their results to the caller's subscriber on the Android main thread.
 */
package com.mm.device.query;

import android.util.SparseBooleanArray;

import com.cloud.db.entity.DeviceEntity;
import com.mm.device.query.result.MotionConfigResult;
import com.mm.module.query.source.CallInfoSource;
import com.mm.module.query.source.CallInfoSourceImpl;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeviceQueryHelper {

	private CallInfoSource source;

	public DeviceQueryHelper() {
		source = new CallInfoSourceImpl();
	}

	/**
	 * The array and type go to the source unchanged, and onNext or onError reach the subscriber on
	 * the main thread.
	 */
	public void queryChannelStatus(DeviceEntity entity, int nChannel, SparseBooleanArray channlesStatus, int type, Subscriber<Integer> subscriber) {
		source.queryChannelStatus(entity, nChannel, channlesStatus, type)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	public void queryCallInfo(DeviceEntity entity, int nChannel, Subscriber<MotionConfigResult> subscriber) {
		source.queryCallInfo(entity, nChannel)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}
}

/*
 * Wraps the blocking cloud stream lookup as an RxJava OnSubscribe. Each subscription calls
 * requestStreamInfo with the RecordInfo's fields and 15000, stamps the record's device id on the
 * result, and emits it once.
 */
package com.mm.android.direct.cloud.connect;

import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.StreamInfo;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.session.AppSession;

import rx.Observable;
import rx.Subscriber;

public class DeviceInfoObservable {

    public Observable.OnSubscribe<StreamInfo> createObservable(final RecordInfo recordInfo) {
        return new Observable.OnSubscribe<StreamInfo>() {
            @Override
            public void call(Subscriber<? super StreamInfo> subscriber) {
                try {
                    String deviceId = recordInfo.getDeviceId();
                    long startTime = recordInfo.getStartTime();
                    String addr = recordInfo.getAddress();
                    String url = recordInfo.getUrl();
                    String token = recordInfo.getToken();
                    StreamInfo info = AppSession.getCloudApi().requestStreamInfo(deviceId, startTime, addr, url, token, 15000);
                    info.setDeviceId(recordInfo.getDeviceId());
                    subscriber.onNext(info);
                } catch (ErrorInfo e) {
                    e.printStackTrace();
                    subscriber.onNext(new StreamInfo("-1", "-1"));
                }
            }
        };
    }

}

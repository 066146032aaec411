/*
 * Plays a cloud recording in a PlayWindow. playCamera hands DeviceInfoObservable's stream lookup
 * and a callback to a TaskScheduler, and the callback turns the returned StreamInfo into a
 * CloudCamera on window slot 0. A StreamInfo with both fields "-1", which the observable emits
 * when the lookup fails, is reported to the caller's Handler as message what=-99 instead.
 * connect() drops all outstanding scheduler subscriptions, and setPlayWindow must have been called
 * before a successful result arrives.
 */
package com.mm.android.direct.cloud.connect;

import android.os.Handler;
import android.os.Message;

import com.mm.Api.CloudCamera;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.StreamInfo;
import com.mm.android.mobilecommon.task.TaskScheduler;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.uc.PlayWindow;

import rx.functions.Action1;

public class CloudPlayer {
    PlayWindow playWindow;
    /**
     * Protocol type set on every CloudCamera built in this class.
     */
    private int protoType = 5;

    public void connect() {
        loader.unsubscribeAll();
    }

    public void playCamera(final RecordInfo recordInfo, final String sn, final Handler handler){
        loader.runOnExecutorWithAction(new Action1<StreamInfo>() {
            @Override
            public void call(StreamInfo info) {
                LogHelper.i("blue", info.getStreamId() +"  " +info.getUrl(), null);
                if ("-1".equals(info.getStreamId()) && "-1".equals(info.getUrl())) {
                    Message msg = new Message();
                    msg.what = -99;
                    handler.sendMessage(msg);
                } else {
                    // The FAQ server's ip and port are joined as "ip:port" and passed together
                    // with the stream URL, stream id and the caller's serial. Start time 0 and
                    // timeout 50 are fixed, and the camera always goes to slot 0.
                    String addr = Easy4IpComponentApi.instance().GetFaqSvrIp()+":"+Easy4IpComponentApi.instance().GetFaqSvrPort();
                    CloudCamera camera = new CloudCamera(info.getUrl(), addr, info.getStreamId(), sn, true);
                    camera.setProtoType(protoType);
                    camera.setStartTime(0);
                    camera.setTimeout(50);
                    playWindow.addCamera(0, camera);
                    playWindow.playAsync(0);
                }
            }
        }, infoObservable.createObservable(recordInfo));
    }

    public void setPlayWindow(PlayWindow window) {
        this.playWindow = window;
    }

    /**
     * Same camera setup as the success branch of playCamera, except the serial comes from
     * info.getDeviceId(), which DeviceInfoObservable copies from the RecordInfo.
     */
    Action1<StreamInfo> cameraListener = new Action1<StreamInfo>() {
            @Override
            public void call(StreamInfo info) {
                LogHelper.i("blue", info.getStreamId() +"  " +info.getUrl(), null);
            String addr = Easy4IpComponentApi.instance().GetFaqSvrIp()+":"+Easy4IpComponentApi.instance().GetFaqSvrPort();
            CloudCamera camera = new CloudCamera(info.getUrl(), addr, info.getStreamId(), info.getDeviceId(),true);
            camera.setProtoType(protoType);
            camera.setStartTime(0);
            camera.setTimeout(50);
            playWindow.addCamera(0, camera);
            playWindow.playAsync(0);
        }
    };

    /**
     * Created with the player; connect() unsubscribes everything this scheduler holds.
     */
    TaskScheduler loader = new TaskScheduler();
    DeviceInfoObservable infoObservable = new DeviceInfoObservable();
}

/*
 * Loads and saves a device's motion config through DeviceQueryHelper and reports each outcome to
 * the PlaybackControlListener view. It also relays the seek bar's events to that view.
 * requestMotionConfig and saveMotionConfig show loading, then the subscribers route results to
 * handleMotionConfig and handleSaveResult. Those hide loading, turn code 20000 into success
 * callbacks and turn any other code into a failure message. The view comes from the constructor
 * and is used by every request and callback.
 */
package com.mm.android.direct.cloud.devicemanager.presenter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.widget.SeekBar;

import com.cloud.db.entity.DeviceEntity;
import com.mm.device.query.result.MotionConfigResult;
import com.mm.android.direct.cloud.devicemanager.listener.PlaybackControlListener;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.query.DeviceQueryHelper;

import rx.Subscriber;

public class MotionPresenter implements SeekBar.OnSeekBarChangeListener
{
    /**
     * The progress subscriber is a single field used for every read; the save subscriber is
     * replaced for each save. A failed read hides the loading indicator and reports the failure.
     */
    Subscriber<MotionConfigResult> progressSubscriber = new Subscriber<MotionConfigResult>()
    {
        public void onCompleted() {}
        
        public void onError(Throwable throwable)
        {
            view.hideLoading();
            view.onSpeedChanged(R.string.common_msg_get_cfg_failed);
        }
        
        public void onNext(MotionConfigResult result)
        {
            MotionPresenter.this.handleMotionConfig(result);
        }
    };
    /**
     * Created when the field is initialized and replaced on every save, so it is never null when a
     * save starts.
     */
    Subscriber<Integer> saveSubscriber = newSaveSubscriber();
    
    private Subscriber<Integer> newSaveSubscriber()
    {
        return new Subscriber<Integer>()
    {
        public void onCompleted() {}
        
        public void onError(Throwable throwable) {}
        
        public void onNext(Integer result)
        {
            MotionPresenter.this.handleSaveResult(result);
        }
    };
    }
    
    private Context context;
    private DeviceEntity device;
    private DeviceQueryHelper api;
    private PlaybackControlListener view;
    
    public MotionPresenter(Context context, PlaybackControlListener view, DeviceEntity deviceEntity)
    {
        this.context = context;
        this.view = view;
        this.device = deviceEntity;
        this.api = new DeviceQueryHelper();
    }
    
    void handleMotionConfig(MotionConfigResult result)
    {
        view.hideLoading();
        // On 20000, the value holds the selection for each area and the extra holds the range
        // percentage passed to the view. Any other code is passed along with the failure message.
        int code = result.getCode();
        if (code == 20000)
        {
            view.onSelectionChanged(result.getValue(), result.getExtra());
        }
        else
        {
            view.onProgress(R.string.common_msg_get_cfg_failed, code);
        }
    }
    
    void handleSaveResult(Integer result)
    {
        view.hideLoading();
        // Success shows a message and then lets the view close itself through onSaveFinished.
        if (result == 20000)
        {
            view.onSpeedChanged(R.string.common_msg_save_cfg_success);
            view.onSaveFinished();
        }
        else
        {
            view.onProgress(R.string.common_msg_save_cfg_failed, result);
        }
    }
    
    public void requestMotionConfig()
    {
        view.showLoading();
        // The result arrives on progressSubscriber, which forwards it to handleMotionConfig.
        api.queryCallInfo(device, 0, progressSubscriber);
    }
    
    public void saveMotionConfig(SparseBooleanArray states, int progress)
    {
        view.showLoading();
        // A fresh Subscriber is made for each save, because an RxJava 1 Subscriber stays
        // unsubscribed once its stream has ended.
        saveSubscriber = newSaveSubscriber();
        api.queryChannelStatus(device, 0, states, progress, saveSubscriber);
    }
    
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // fromUser is forwarded unchanged, so progress set in code reaches the view the same way
        // as a drag does.
        view.onProgressChanged(seekBar, progress, fromUser);
    }
    
    /**
     * The touch callbacks map to view methods by position: start of touch goes to
     * onSeekBarAttached and end of touch goes to onStartTracking.
     */
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        view.onSeekBarAttached(seekBar);
    }
    
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        view.onStartTracking(seekBar);
    }
}

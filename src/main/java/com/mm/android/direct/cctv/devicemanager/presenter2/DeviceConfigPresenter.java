/*
 * Lets a view read and change a device's ring volume. readIntent stores the serial number, and
 * loadVolume and saveVolume show a wait dialog and pass the serial and a handler to the model.
 * Each handler then hides the dialog and reports back to the view.
 */
package com.mm.android.direct.cctv.devicemanager.presenter2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.mm.android.direct.cctv.devicemanager.contract.DeviceConfigContract;
import com.mm.android.direct.cctv.devicemanager.contract.DeviceConfigView;
import com.mm.android.direct.cctv.devicemanager.request.ConfigModel;
import com.mm.android.direct.cctv.devicemanager.request.RingVolumeTask;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.mvp.BasePresenter;

public class DeviceConfigPresenter<T extends DeviceConfigView, F extends ConfigModel> extends BasePresenter<T> implements DeviceConfigContract.Presenter {
    private String devSN;

    private F model;

    public DeviceConfigPresenter(T view) {
        super(view);
        // The model is always a RingVolumeTask, cast to F unchecked.
        model = (F) new RingVolumeTask();
    }

    @Override
    public void loadVolume() {
        view.get().showLoading(R.string.common_msg_wait, false);
        model.getRingVolume(devSN, queryHandler);
    }

    /**
     * Both handlers are built with the no-argument constructor during field initialisation, so
     * their messages are handled on the looper of the thread that creates the presenter.
     */
    Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            view.get().hideLoading();
            // A what of -1 means the read failed; any other value is taken as the volume itself,
            // so what 5 shows volume 5.
            if (msg.what == -1) {
                view.get().showToastResId(R.string.common_msg_get_cfg_failed);
            } else {
                view.get().showVolume(msg.what);
            }
        }
    };

    @Override
    public void saveVolume(int volume) {
        view.get().showLoading(R.string.common_msg_wait, false);
        model.setRingVolume(devSN, volume, saveHandler);
    }

    Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            view.get().hideLoading();
            // Code 20000 marks success and closes the view after the toast; any other code keeps
            // it open with a failure toast.
            if (msg.what == 20000) {
                view.get().showToastResId(R.string.common_msg_save_cfg_success);
                view.get().closeView();
            } else {
                view.get().showToastResId(R.string.common_msg_save_cfg_failed);
            }
        }
    };

    @Override
    public void readIntent(Intent intent) {
        super.readIntent(intent);
        if(intent != null){
            devSN = intent.getStringExtra("devSN");
        }
    }
}
